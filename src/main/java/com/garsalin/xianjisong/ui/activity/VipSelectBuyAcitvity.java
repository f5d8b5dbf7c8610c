/*
 * Shows a selectable list of business-center options for a membership purchase and forwards the
 * chosen one to PayWaySelectActivity. initView wires the list and buttons and registers with
 * EventBus. initData then calls getList, which opens the login screen when no session key is
 * stored, and otherwise fetches business_list and payment from the server and refreshes the
 * adapter. A "Refurbish" event re-runs the fetch. The commit click passes the checked business,
 * the payment list, the typed invitation code and the incoming pay_grade extra to the next screen.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Business;
import com.garsalin.xianjisong.http.Bean.BusinessCenter;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Payment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.BussinessListWayAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipSelectBuyAcitvity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvCommit;
	private EditText tvOrderNo;
	private ExpandListView lvSelect;
	private BussinessListWayAdapter adapter;
	/**
	 * Filled in place (clear, then addAll) so that the same list object handed to the adapter is
	 * the one that gets updated.
	 */
	private ArrayList<Business> business_list = new ArrayList<>();
	/**
	 * Replaced by the server's payment list on each successful fetch and only passed along as the
	 * pay_list extra.
	 */
	private ArrayList<Payment> payment = new ArrayList<>();
	private TextView tvChakan;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_vip_select);
		setTitleText("会员开通");
		// Paired with unregister in onDestroy; without this registration onEventMainThread never
		// receives the refresh event.
		EventBus.getDefault().register(this);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvOrderNo = (EditText) findViewById(R.id.tv_order_no);
		lvSelect = (ExpandListView) findViewById(R.id.lv_select);
		tvChakan = (TextView) findViewById(R.id.tv_chakan);
		adapter = new BussinessListWayAdapter(context, business_list);
		lvSelect.setAdapter(adapter);
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Single-choice selection: only the tapped row ends up checked and every other row
				// is cleared, e.g. tapping position 2 of 4 leaves only index 2 true.
				for (int i = 0; i < business_list.size(); i++) {
					if(position == i){
						business_list.get(i).isCheck = true;
					}else{
						business_list.get(i).isCheck = false;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		tvCommit.setOnClickListener(this);
		tvChakan.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(EventBusBody event) {
		// Only a "Refurbish" event triggers a reload; other events posted on the bus are ignored
		// here.
		if (event.fromActivity.equals("Refurbish")) {
			getList();
		}
	}
	
	
	private void getList() {
		// An empty session key means no logged-in user, so the request is skipped and the login
		// screen is opened instead.
		String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
		if (TextUtils.isEmpty(userKey)) {
			startNewActivity(UserLoginActivity.class);
		} else {
			try {
				loadingHud();
				ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_grade/business_center", null,
						new OkHttpCallBack() {

							@Override
							public void onFailure(Request request, ApiException e) {
								TLog.e("VersonInfo", "onFailure " + e.toString());
								hudDismiss();
								showErrorMessage("请检查网络");
							}

							@Override
							public void onResponse(String json) {
								hudDismiss();
								TLog.e("VersonInfo", "onResponse " + json);
								Result<BusinessCenter> result = JSON.parseObject(
										json,new TypeReference<Result<BusinessCenter>>(){}.getType());
								// On any code other than 200 the lists keep their previous
								// contents and errorMsg reports the result.
								if (result.code == 200) {
									business_list.clear();
									business_list.addAll(result.data.business_list);
									payment = result.data.payment;
								} else {
									errorMsg(result);
								}
								// Runs on both branches so the list view redraws after every
								// response.
								adapter.notifyDataSetChanged();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			Business isCommitBusiness = null;
			// Keeps the last checked entry; the item click handler already ensures at most one is
			// checked.
			for (int i = 0; i < business_list.size(); i++) {
				if(business_list.get(i).isCheck){
					isCommitBusiness = business_list.get(i);
				}
			}
			if(isCommitBusiness != null){
				Intent intent = new Intent(context, PayWaySelectActivity.class);
				intent.putExtra("bussiness",isCommitBusiness);
				intent.putExtra("pay_list", payment);
				// The invitation code is sent exactly as typed, possibly empty.
				intent.putExtra("invitation_code",tvOrderNo.getText().toString());
				// pay_grade is forwarded unchanged from the Intent that opened this screen.
				intent.putExtra("pay_grade", getIntent().getSerializableExtra("pay_grade"));
				startActivity(intent);
			}else{
				showErrorMessage("请选择一种商务中心类型");
			}
			break;
		// There is no break, so execution falls into default, which only breaks.
		case R.id.tv_chakan:
			Intent intent = new Intent(context, JiZhiActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

}
