/*
 * Server time as a long, 0 when none is given.
 */
package com.garsalin.xianjisong.http.Bean;

public class SystemTime extends Result {
    public long server_time = 0;
}
