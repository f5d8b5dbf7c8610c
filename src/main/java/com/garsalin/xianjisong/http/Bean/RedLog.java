/*
 * Dividend summary: two double totals defaulting to 0 and the detail list dividend_lit, which
 * starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class RedLog extends Result {
    public double dividend_amount = 0; //已经累计分红
    public double already_dividend = 0; //下次分红金额
    public ArrayList<RedLogDetail> dividend_lit = new ArrayList<>();
}
