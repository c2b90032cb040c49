// Stand-in for the Kakao ad tracker's product line (outside code, not served).
package com.kakao.ad.common.json;

public class Product {
    public String name;
    public int quantity;
    public int price;
}
