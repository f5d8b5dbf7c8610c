/*
 * Per-level counts kept as strings, plus the TeamDetal member list.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class TeamDetalResult extends Result {
    public String first;
    public String second;
    public String third;
    public ArrayList<TeamDetal> list;
}
