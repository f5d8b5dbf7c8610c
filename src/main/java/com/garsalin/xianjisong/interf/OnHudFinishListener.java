/*
 * Callback for when a HUD finishes.
 */
package com.garsalin.xianjisong.interf;

public interface OnHudFinishListener {

    public void onHudFinish();
}
