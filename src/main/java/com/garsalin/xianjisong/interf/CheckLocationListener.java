/*
 * Result callback of a location permission check: openLocation on success, onFail otherwise.
 */
package com.garsalin.xianjisong.interf;

public interface CheckLocationListener {

    public void openLocation();

    public void onFail();

}
