// Stand-in for the Kakao ad tracker's event base (outside code, not served).
package com.kakao.ad.common.json;

public class Event {
    public String tag;
}
