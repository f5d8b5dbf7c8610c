/*
 * Lifecycle hooks for fragments: set up views, load data with the saved state, and release
 * resources.
 */
package com.garsalin.xianjisong.interf;

import android.os.Bundle;
import android.view.View;

public interface BaseFragmentInterface {

    void initView(View view);

    void initData(Bundle savedInstanceState);

    void release();
}
