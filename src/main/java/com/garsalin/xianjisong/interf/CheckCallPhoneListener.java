/*
 * Result callback of a call-phone permission check: callPhone on success, onFail otherwise.
 */
package com.garsalin.xianjisong.interf;

public interface CheckCallPhoneListener {

    public void callPhone();

    public void onFail();
}
