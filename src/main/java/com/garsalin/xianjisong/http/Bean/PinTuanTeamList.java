/*
 * Holds PinGoodsList teams under team_list, which starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class PinTuanTeamList extends Result {
    public ArrayList<PinGoodsList> team_list = new ArrayList<>();
}
