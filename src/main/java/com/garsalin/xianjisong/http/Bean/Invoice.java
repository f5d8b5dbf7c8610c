/*
 * Invoice options: content choices in a list that starts empty, and a rate string.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 发票类
 */

public class Invoice extends Result {
    public ArrayList<String> content = new ArrayList<>();
    public String rate;
}
