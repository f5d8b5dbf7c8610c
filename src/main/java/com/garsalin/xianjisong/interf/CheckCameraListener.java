/*
 * Result callback of a camera permission check: openCamera on success, onFail otherwise.
 */
package com.garsalin.xianjisong.interf;

public interface CheckCameraListener {

    public void openCamera();

    public void onFail();

}
