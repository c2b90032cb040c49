// Stand-in for the Kakao ad tracker's product view event (outside code, not served).
package com.kakao.ad.common.json;

public class ViewContent extends Event {
    public String content_id;
}
