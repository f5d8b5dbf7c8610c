/*
 * Pairs TeamUser counts with TeamBuiness progress.
 */
package com.garsalin.xianjisong.http.Bean;

public class Team extends Result {
    public TeamUser user;
    public TeamBuiness business;
}
