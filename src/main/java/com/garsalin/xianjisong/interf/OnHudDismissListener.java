/*
 * Callback for when a HUD is dismissed.
 */
package com.garsalin.xianjisong.interf;

public interface OnHudDismissListener {

    public void onDismiss();
}
