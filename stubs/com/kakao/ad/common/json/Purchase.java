// Stand-in for the Kakao ad tracker's purchase event (outside code, not served).
package com.kakao.ad.common.json;

import java.util.ArrayList;
import java.util.Currency;

public class Purchase extends Event {
    public ArrayList<Product> products;
    public Currency currency;
    public int total_quantity;
    public double total_price;
}
