/*
 * Result callback of a storage permission check: openSD on success, onFail otherwise.
 */
package com.garsalin.xianjisong.interf;

public interface CheckSDListener {

    public void openSD();

    public void onFail();
}
