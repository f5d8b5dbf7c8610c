/*
 * Update check holding the if_update flag and the VersonInfo details.
 */
package com.garsalin.xianjisong.http.Bean;

public class Update extends Result {
    public int if_update; //0:不需要更新  1:需要更新
    public VersonInfo info;
}
