// Stand-in for the Kakao ad tracker's cart view event (outside code, not served).
package com.kakao.ad.common.json;

public class ViewCart extends Event {
}
