package com.garsalin.xianjisong.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;

/**
 * TagFlowLayout 的数据：每个数据一个标签 View；setSelectedList 设定初始选中的标签
 */
public abstract class TagAdapter<T> {
    private List<T> tagDatas;
    private HashSet<Integer> checkedPosList = new HashSet<>();
    private OnDataChangedListener onDataChangedListener;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        this.tagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    /**
     * 设定选中的位置（越界的忽略），已显示的布局随之刷新
     */
    public void setSelectedList(int... poses) {
        checkedPosList.clear();
        if (poses != null) {
            for (int pos : poses) {
                if (pos >= 0 && pos < getCount()) {
                    checkedPosList.add(pos);
                }
            }
        }
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    HashSet<Integer> getPreCheckedList() {
        return checkedPosList;
    }

    int getCount() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    T getItem(int position) {
        return tagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
