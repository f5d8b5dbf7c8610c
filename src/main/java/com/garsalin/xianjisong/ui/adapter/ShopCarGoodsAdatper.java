/*
 * Binds shopping cart items (CarGoods) into list rows and lets the user tick, step, type or delete
 * the quantity of each. getView reuses row views through a ViewHolder and wires click listeners
 * that capture that row's CarGoods. Every quantity change goes through changeNum, which posts the
 * new count to the server and writes the returned count or unavailability message back into the
 * shared list before redrawing. The subclass handles totals, select-all state and deletion through
 * the abstract hooks, which run after each selection change or confirmed quantity change. The
 * context must be a BaseActivity, because changeNum casts it to show the loading overlay and
 * errors.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.CarGoods;
import com.garsalin.xianjisong.http.Bean.GoodsNum;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ShopCarGoodsAdatper extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored by reference, so the selection flags and quantities written here
     * are seen by the owner, and the owner's changes appear after notifyDataSetChanged.
     */
    private ArrayList<CarGoods> arrayList;

    public ShopCarGoodsAdatper(Context context, ArrayList<CarGoods> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an item's id shifts when rows before it are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only when no recycled row is given. A recycled row
        // carries its ViewHolder in its tag, so every view below must be set again for the new
        // position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lv_shopcar_1, null);
            viewHolder.rlSelectShopItem = (RelativeLayout) convertView.findViewById(R.id.rl_select_shop_item);
            viewHolder.imgSelectShopItem = (ImageView) convertView.findViewById(R.id.img_select_shop_item);
            viewHolder.imgShop = (RatioImageView) convertView.findViewById(R.id.img_shop);
            viewHolder.llWangcheng = (LinearLayout) convertView.findViewById(R.id.ll_wangcheng);
            viewHolder.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.tvGuige = (TextView) convertView.findViewById(R.id.tv_guige);
            viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.llBianji = (LinearLayout) convertView.findViewById(R.id.ll_bianji);
            viewHolder.rlJian = (RelativeLayout) convertView.findViewById(R.id.rl_jian);
            viewHolder.tvNumBianji = (TextView) convertView.findViewById(R.id.tv_num_bianji);
            viewHolder.rlJia = (RelativeLayout) convertView.findViewById(R.id.rl_jia);
            viewHolder.rlDelShop = (RelativeLayout) convertView.findViewById(R.id.rl_del_shop);
            viewHolder.rlBianJi = (RelativeLayout) convertView.findViewById(R.id.rl_bianji);
            viewHolder.viewLine = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CarGoods goodsDetail = arrayList.get(position);
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb, viewHolder.imgShop, Utils.getOptions
                (R.drawable.default_nopic));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When is_vip equals 1, an image span from BitmapUtil goes before the name. Any other
        // value leaves a plain name.
        if(1 == goodsDetail.is_vip){
            builder.append(BitmapUtil.setImageSpanVB(context));
        }
        builder.append(goodsDetail.goods_name);
        // The separator is hidden only on the last row. The else branch is needed because a
        // recycled row may arrive with it already hidden.
        if (position == arrayList.size() - 1) {
            viewHolder.viewLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }
        viewHolder.tvShopTitle.setText(builder);
        // A buyable item shows its attribute text on one line, with newlines turned into spaces.
        // Otherwise that line is replaced by goods_msg, which changeNum fills in when the server
        // reports no stock.
        if(goodsDetail.if_can_buy){
            viewHolder.tvGuige.setText(goodsDetail.goods_attr.replace("\n", " "));
            viewHolder.tvGuige.setVisibility(View.VISIBLE);
            viewHolder.tvMsg.setVisibility(View.GONE);
        }else{
            viewHolder.tvGuige.setVisibility(View.GONE);
            viewHolder.tvMsg.setVisibility(View.VISIBLE);
            viewHolder.tvMsg.setText(goodsDetail.goods_msg);
        }

        viewHolder.tvNewPrice.setText(Utils.getMoenyString(goodsDetail.goods_price));
        // The same count appears twice: as "x3" in the read-only row and as "3" between the edit
        // buttons.
        viewHolder.tvNum.setText("x" + goodsDetail.goods_number);
        viewHolder.tvNumBianji.setText(goodsDetail.goods_number + "");
        if (goodsDetail.isChecked) {
            viewHolder.imgSelectShopItem.setImageResource(R.drawable.check_true_1);
        } else {
            viewHolder.imgSelectShopItem.setImageResource(R.drawable.check_no_1);
        }

        // type 0 shows the read-only block. Any other value shows the minus, plus, delete and edit
        // controls, so the mode is taken from each item as the list was filled.
        if (goodsDetail.type == 0) {
            viewHolder.llWangcheng.setVisibility(View.VISIBLE);
            viewHolder.llBianji.setVisibility(View.GONE);
        } else {
            viewHolder.llWangcheng.setVisibility(View.GONE);
            viewHolder.llBianji.setVisibility(View.VISIBLE);
        }

        // Unticking always calls isNoAllGoodsChecked. Ticking calls isAllGoodsChecked only when
        // every item is now checked: with 3 items and 2 already checked, ticking the third gives
        // num 3, which equals the size. Ticking while others stay unticked calls neither. The row
        // is then redrawn and checkedGoodsJiSuan runs.
        viewHolder.rlSelectShopItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDetail.isChecked = !goodsDetail.isChecked;
                if (goodsDetail.isChecked) {
                    int num = 0;
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).isChecked) {
                            num++;
                        }
                    }
                    if (num == arrayList.size()) {
                        isAllGoodsChecked();
                    }
                } else {
                    isNoAllGoodsChecked();
                }


                notifyDataSetChanged();
                //统计商品选中
                checkedGoodsJiSuan();
            }
        });

        // Minus is ignored at a count of 1, so this button never asks for fewer than one.
        // Operation 1 makes changeNum send goods_number - 1.
        viewHolder.rlJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsDetail.goods_number > 1) {
                    changeNum(goodsDetail.rec_id, goodsDetail.goods_number,goodsDetail.goods_attr_id, 1);
                }
            }
        });

        // Plus has no upper limit here. Operation 2 sends goods_number + 1, and any stock cap
        // comes back through the server's code 600 reply.
        viewHolder.rlJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNum(goodsDetail.rec_id, goodsDetail.goods_number,goodsDetail.goods_attr_id, 2);

            }
        });

        // Removal goes entirely to the subclass, which receives both the product id and the cart
        // record id.
        viewHolder.rlDelShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGoods(goodsDetail.goods_id, goodsDetail.rec_id);
            }
        });
        // Operation 0 makes changeNum send the typed number unchanged instead of stepping from the
        // current count.
        viewHolder.rlBianJi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(context, "修改商品数量", goodsDetail.rec_id, goodsDetail.goods_number,goodsDetail.goods_attr_id, 0);
            }
        });
        return convertView;
    }


    public class ViewHolder {
        private RelativeLayout rlSelectShopItem, rlJian, rlJia, rlDelShop,rlBianJi;
        private LinearLayout llWangcheng, llBianji;
        private ImageView imgSelectShopItem;
        private RatioImageView imgShop;
        private TextView tvShopTitle, tvGuige, tvNewPrice, tvNum, tvNumBianji, tvMsg;
        private View viewLine;
    }

    /**
     * Puts a strikethrough span over the whole string and sets it on the view.
     */
    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    /**
     * Opens a dialog prefilled with num, after applying the input filters from DialogUtils.
     * Confirming with empty text does nothing. A value below 1 is raised to 1, so typing 0 sends
     * 1. Any other value goes to changeNum with the caller's operation code.
     */
    public void showEditDialog(Context context, String dialogTitle, final String rec_id, int num,final String attrvalue_id, final int caozuo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_num, null);
        TextView tvDiaTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvDiaTitle.setText(dialogTitle);
        final EditText editText = (EditText) v.findViewById(R.id.et_dialog_edit);
        editText.setFilters(DialogUtils.emojiFilters);
        String text = num + "";
        editText.setText(text);
        builder.setView(v);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            if (Integer.parseInt(text) < 1) {
                                changeNum(rec_id, 1,attrvalue_id, caozuo);
                            } else {
                                changeNum(rec_id, Integer.parseInt(text),attrvalue_id, caozuo);
                            }

                        }
                    }
                });
        builder.setNegativeButton("取消", null);
        // Because the dialog cannot be cancelled, only the two buttons close it.
        builder.setCancelable(false).show();
    }

    /**
     * 修改商品数量
     */
    private void changeNum(final String rec_id, final int num,final String attrvalue_id, final int caozuo) {
        // Without a stored session key, the user is sent to the login screen and no request is
        // made.
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("rec_id", rec_id);
                // caozuo decides how the sent count comes from num. 0 sends it as given, 1 sends
                // num - 1 and 2 sends num + 1, so a count of 3 becomes 2 for minus and 4 for plus.
                // Any other code leaves num out of the request.
                if (caozuo == 0) {
                    jsonObject.put("num", num);
                } else if (caozuo == 1) {
                    jsonObject.put("num", num - 1);
                } else if (caozuo == 2) {
                    jsonObject.put("num", num + 1);
                }
                jsonObject.put("attrvalue_id",attrvalue_id);
                ((BaseActivity) context).loadingHud();
                // The loading overlay shown just before this call is dismissed first in both
                // callbacks, before any parsing.
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/Cart/charnum", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        ((BaseActivity) context).hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        ((BaseActivity) context).hudDismiss();
                        Result<GoodsNum> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsNum>>() {
                        }.getType());
                        // Rows are matched on rec_id. On code 200 the matching row takes the count
                        // the server returns, which may differ from the count requested. Codes
                        // other than 200 and 600 are passed to the activity's errorMsg.
                        if(result.code == 200){
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (arrayList.get(i).rec_id.equals(rec_id)) {
                                    arrayList.get(i).goods_number = result.data.num;
                                    notifyDataSetChanged();
                                    //统计商品选中
                                    checkedGoodsJiSuan();
                                }
                            }
                        }else if(result.code == 600){
                            // Code 600 with num 0 marks the row unbuyable and stores the server's
                            // message, so getView shows that message in place of the attributes. A
                            // nonzero num becomes the new count, for example a stock limit. In
                            // both cases the server's msg is then shown.
                            if(result.data.num == 0){
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).rec_id.equals(rec_id)) {
                                        arrayList.get(i).if_can_buy = false;
                                        arrayList.get(i).goods_msg = result.data.msg;
                                        notifyDataSetChanged();
                                        //统计商品选中
                                        checkedGoodsJiSuan();
                                    }
                                }
                            }else{
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).rec_id.equals(rec_id)) {
                                        arrayList.get(i).goods_number = result.data.num;
                                        notifyDataSetChanged();
                                        //统计商品选中
                                        checkedGoodsJiSuan();
                                    }
                                }
                            }
                            ((BaseActivity) context).showErrorMessage(result.msg);
                        }else{
                            ((BaseActivity) context).errorMsg(result);
                        }

                    }
                });
            } catch (Exception e) {
                // An exception while building or posting the request is only printed, and the list
                // is left as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after every selection toggle and after every quantity change the server confirms.
     */
    public abstract void checkedGoodsJiSuan();

    /**
     * Called only when a tick leaves every item in the list checked.
     */
    public abstract void isAllGoodsChecked();

    /**
     * Called whenever any single item is unticked.
     */
    public abstract void isNoAllGoodsChecked();

    /**
     * Receives goods_id and rec_id of the row whose delete control was pressed.
     */
    public abstract void delGoods(String goodsId, String recId);
}
