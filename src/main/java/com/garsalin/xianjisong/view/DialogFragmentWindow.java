/*
 * Dialog showing delivery tracking, with one pager page per parcel in the WuLiu object passed
 * under DELIVERY_INFO. onCreateView copies the parcel list into deliveryList and shows an empty
 * message instead of the pager when there are none. It then builds child PagerDialogFragment pages
 * from that list. The title follows the current page, and onStart stretches the dialog to the full
 * screen width.
 */
package com.garsalin.xianjisong.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Delivery;
import com.garsalin.xianjisong.http.Bean.WuLiu;

import java.util.ArrayList;

/*物流信息，弹出对话框：每个包裹（delivery_list 的一项）一页 PagerDialogFragment，可左右滑动*/
public class DialogFragmentWindow extends DialogFragment {
    public static String DELIVERY_INFO = "DELIVERY_INFO";
    private TextView tvTitle;
    /**
     * The adapter and setTitle both read this list, so it must be filled before the adapter is
     * set.
     */
    private ArrayList<Delivery> deliveryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature 必须在对话框设置内容之前
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_window, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_dialog_wuliu_title);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_dialog_wuliu_empty);
        ViewPager vpWuliu = (ViewPager) view.findViewById(R.id.vp_dialog_wuliu);
        view.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WuLiu wuLiu = getArguments() == null ? null : (WuLiu) getArguments().getSerializable(DELIVERY_INFO);
        // Cleared first so a recreated view does not repeat parcels from an earlier pass.
        deliveryList.clear();
        if (wuLiu != null && wuLiu.delivery_list != null) {
            deliveryList.addAll(wuLiu.delivery_list);
        }
        if (deliveryList.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            vpWuliu.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            vpWuliu.setVisibility(View.VISIBLE);
        }

        // The child fragment manager is used because the pages live inside this dialog fragment
        // rather than directly in the activity.
        vpWuliu.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PagerDialogFragment.newInstance(DialogFragmentWindow.this, deliveryList.get(position), position);
            }

            @Override
            public int getCount() {
                return deliveryList.size();
            }
        });
        vpWuliu.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(position);
            }
        });
        // The first page does not fire onPageSelected, so its title is set here directly.
        setTitle(0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, when the dialog window is being shown, to override its default width;
        // the height still wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 多个包裹时标题显示当前是第几个
     */
    private void setTitle(int position) {
        // With three parcels, position 1 shows "物流信息（包裹2/3）"; with one parcel or none, only the
        // plain title appears.
        if (deliveryList.size() > 1) {
            tvTitle.setText("物流信息（包裹" + (position + 1) + "/" + deliveryList.size() + "）");
        } else {
            tvTitle.setText("物流信息");
        }
    }
}
