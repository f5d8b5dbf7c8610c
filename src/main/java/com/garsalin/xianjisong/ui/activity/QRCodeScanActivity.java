/*
 * The confirm button passes the trimmed field text to onScanned, which branches on the tag read in
 * initData. Text that fits no branch only shows an error and leaves the screen open.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.TLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫。相机是设备，这里不接相机：这是一个替代界面，扫到的文字在输入框里输入后点确定。
 * tag = "goods_and_shop"：含 goods_id=n 打开商品详情，含 supplier_id=n 打开店铺；
 * tag = OrderBackDeliveryActivity.Tag：把文字作为快递单号（extra Delivery）返回。
 */
public class QRCodeScanActivity extends BaseActivity {
    public static final String TAG_GOODS_AND_SHOP = "goods_and_shop";
    /**
     * Captures the digits after goods_id=; find() matches anywhere, so text such as
     * "...?goods_id=42&x=1" yields "42".
     */
    private static final Pattern GOODS_ID = Pattern.compile("goods_id=(\\d+)");
    private static final Pattern SUPPLIER_ID = Pattern.compile("supplier_id=(\\d+)");

    private EditText etScanText;
    private String tag;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_qrcode_scan);
        setTitleText("扫一扫");
        etScanText = (EditText) findViewById(R.id.et_scan_text);
        findViewById(R.id.tv_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanned(etScanText.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
        tag = getIntent().getStringExtra("tag");
    }

    private void onScanned(String text) {
        TLog.e("QRCodeScanActivity", "tag " + tag + " text " + text);
        // Checked first without looking at the text, so even empty text is returned as the
        // delivery number.
        if (OrderBackDeliveryActivity.Tag.equals(tag)) {
            Intent data = new Intent();
            data.putExtra("Delivery", text);
            setResult(RESULT_OK, data);
            finishActivity();
            return;
        }
        Matcher goods = GOODS_ID.matcher(text);
        Matcher supplier = SUPPLIER_ID.matcher(text);
        // goods_id wins when both ids are present; group(1) is read only after find() has returned
        // true on that matcher.
        if (TAG_GOODS_AND_SHOP.equals(tag) && !TextUtils.isEmpty(text) && goods.find()) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goods.group(1));
            startActivity(intent);
            finishActivity();
        } else if (TAG_GOODS_AND_SHOP.equals(tag) && !TextUtils.isEmpty(text) && supplier.find()) {
            Intent intent = new Intent(context, ShopDetailNewActivity.class);
            intent.putExtra(ShopDetailNewActivity.ID, supplier.group(1));
            startActivity(intent);
            finishActivity();
        } else {
            // Reached for any other tag, for empty text, or for text with neither id.
            showErrorMessage("无法识别的二维码");
        }
    }
}
