/*
 * Holds the Payment options in a list that starts empty rather than null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class PayList extends Result {
    public ArrayList<Payment> payment_list = new ArrayList<>();
}
