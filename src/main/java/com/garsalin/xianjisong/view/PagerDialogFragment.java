/*
 * Builds one page showing a single delivery's logistics: a header with state, shipping name and
 * tracking number, above a list of the delivery's invoice_content entries. An empty view appears
 * when the list has no entries. newInstance packs the Delivery into the arguments, and
 * onCreateView reads it back; it also keeps the DialogFragment passed in and an item index.
 */
package com.garsalin.xianjisong.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Delivery;
import com.garsalin.xianjisong.http.Bean.InvoiceContent;
import com.garsalin.xianjisong.ui.adapter.WuLiuAdatper;
import com.garsalin.xianjisong.utils.TLog;

import java.util.ArrayList;

public class PagerDialogFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    TextView tvWuliuSate;
    TextView tvWuliuShop;
    TextView tvWuliuNo;
    ListView lvWuLiu;
    WuLiuAdatper adatper;
    View emptyView;
    private DialogFragment dialogFragment;

    private int item;

    /**
     * Only message goes into the arguments; item and dialogFragment live in plain fields. new
     * Bundle(item) uses item only as the bundle's initial capacity, not as a stored value.
     */
    public static final PagerDialogFragment newInstance(DialogFragment dialogFragment, Delivery message
            , int item) {
        PagerDialogFragment f = new PagerDialogFragment();
        Bundle bdl = new Bundle(item);
        f.item = item;
        f.dialogFragment = dialogFragment;
        bdl.putSerializable(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_dialog_fragment, container, false);
        ArrayList<InvoiceContent> wuLiuString = new ArrayList<InvoiceContent>();
        emptyView = view.findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_view);
        tvEmpty.setText("暂无物流信息");
        View viewHead = inflater.inflate(R.layout.view_head_wuliu, null);
        tvWuliuSate = (TextView) viewHead.findViewById(R.id.tv_wuliu_sate);
        tvWuliuShop = (TextView) viewHead.findViewById(R.id.tv_wuliu_shop);
        tvWuliuNo = (TextView) viewHead.findViewById(R.id.tv_wuliu_no);
        lvWuLiu = (ListView) view.findViewById(R.id.lv_wuliu);
        // The header is added before setAdapter, which older ListView versions require.
        lvWuLiu.addHeaderView(viewHead);
        // wuLiuString is the adapter's backing list. It is filled in place below, and
        // notifyDataSetChanged then redraws the list.
        adatper = new WuLiuAdatper(getActivity(), wuLiuString);
        lvWuLiu.setAdapter(adatper);
        lvWuLiu.setEmptyView(emptyView);
        Delivery delivery = (Delivery) getArguments().getSerializable(EXTRA_MESSAGE);
        // The header texts are filled only when invoice_content is also non-null. Otherwise the
        // header keeps its layout defaults and the list stays empty, showing the empty view.
        if (delivery != null && delivery.invoice_content != null) {
            TLog.e("PagerDialogFragment", "onCreateView  delivery_info is not null");
            tvWuliuShop.setText(delivery.shipping_name);
            tvWuliuSate.setText(delivery.state);
            tvWuliuNo.setText(delivery.invoice_no);
            wuLiuString.clear();
            wuLiuString.addAll(delivery.invoice_content);
            adatper.notifyDataSetChanged();
        } else {
            TLog.e("PagerDialogFragment", "onCreateView  delivery_info is  null");
        }
        return view;
    }
}
