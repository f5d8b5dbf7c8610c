/*
 * Shows, as a dialog, the participant avatars passed in the arguments under PIN_HEAD_LIST. There
 * is no network load or paging, and the list height grows with the entry count up to five rows of
 * h_dp_60. The close button dismisses the dialog, and the window has no title and a transparent
 * background.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ImgHead;
import com.garsalin.xianjisong.ui.adapter.PinHeadListAdapter;

import java.util.ArrayList;
import java.util.Timer;

/*参加拼团头像列表*/
public class DialogPinHeadFragment extends DialogFragment {
    /**
     * Static reference to the latest instance, set on each onCreateView.
     */
    public static DialogPinHeadFragment intance;
    public static String PIN_HEAD_LIST = "PIN_HEAD_LIST";
    private RelativeLayout imgClose;
    private PullToRefreshListView listView;
    private Context context;
    private PinHeadListAdapter teamAdapter;
    private ArrayList<ImgHead> teamlist;
    private Timer timer;
    private int curPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pin_head, container);
        intance = this;
        context = getActivity();
        listView = (PullToRefreshListView) view.findViewById(R.id.elv_pin);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The Serializable must be an ArrayList of ImgHead. A missing key yields null, which is
        // replaced by an empty list so the adapter always receives a list.
        teamlist = (ArrayList<ImgHead>) getArguments().getSerializable(PIN_HEAD_LIST);
        if (teamlist == null) {
            teamlist = new ArrayList<>();
        }
        teamAdapter = new PinHeadListAdapter(context, teamlist);
        listView.setAdapter(teamAdapter);
        //根据列表长度设置高度
        if (teamlist != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView
                    .getLayoutParams();
            // For example, 2 heads give a height of 2 × h_dp_60, while 7 give 5 × h_dp_60 with
            // scrolling; an empty list gives 0. The cast requires the list's parent to be a
            // LinearLayout.
            if (teamlist.size() < 5) {
                layoutParams.height = teamlist.size() * context.getResources().getDimensionPixelSize(R.dimen.h_dp_60);
            } else {
                layoutParams.height = 5 * context.getResources().getDimensionPixelSize(R.dimen.h_dp_60);
            }
            listView.setLayoutParams(layoutParams);
        }
        imgClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Requested here because the dialog window receives its content only after onCreateView
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
