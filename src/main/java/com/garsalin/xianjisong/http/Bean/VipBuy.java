/*
 * Membership purchase data holding the current User and the Grade options. grade_list starts as an
 * empty list rather than null, while user_info stays null until set, so readers of user_info must
 * allow for its absence.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

//########################################################################################
//                                                                                       *
//==============================购买会员===============================================
//                                                                                       *
//########################################################################################

public class VipBuy extends Result {
    public User user_info;
    public ArrayList<Grade> grade_list = new ArrayList<>();
}
