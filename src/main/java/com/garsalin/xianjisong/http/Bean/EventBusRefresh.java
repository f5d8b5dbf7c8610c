/*
 * Carries one refresh flag, read through isRresh and set through setIsRresh; it defaults to false.
 */
package com.garsalin.xianjisong.http.Bean;

/**刷新列表
 * Activity下调用
 */
public class EventBusRefresh {
private boolean isRresh;

    public boolean isRresh() {
        return isRresh;
    }

    public void setIsRresh(boolean isRresh) {
        this.isRresh = isRresh;
    }
}
