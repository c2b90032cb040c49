// Stand-in for the Kakao ad tracker's search event (outside code, not served).
package com.kakao.ad.common.json;

public class Search extends Event {
    public String search_string;
}
