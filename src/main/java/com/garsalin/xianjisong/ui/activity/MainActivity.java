/*
 * Hosts the app's four-tab main screen, switching tab fragments and their icons when a tab is
 * tapped, and routing EventBus events to the fragment that must reload. At startup it checks a
 * stored share link, an incoming action and the server's version record; a forced update then
 * makes every tab tap re-run the version check. It also posts a login-points request and makes
 * back need two presses to leave. Tab index 0 to 3 is shared by the drawable, view and fragment
 * lists, and the event handler casts fragments 0, 2 and 3 by that position.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocationClient;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Update;
import com.garsalin.xianjisong.http.Bean.VersonInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.service.UpdateService;
import com.garsalin.xianjisong.ui.fragment.ClassifyFragment;
import com.garsalin.xianjisong.ui.fragment.HomeNewFragment;
import com.garsalin.xianjisong.ui.fragment.MineFrgment;
import com.garsalin.xianjisong.ui.fragment.ShopFragment;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab host screen; it subscribes itself to EventBus for its whole life and also acts as the click
 * listener for all four tab containers.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_STUDY = 6334;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until the first
     * press.
     */
    private long exitTime;
    private LinearLayout tab0, tab1, tab2, tab3;
    private ImageView tabImage0, tabImage1, tabImage2, tabImage3;
    private TextView tabText0, tabText1, tabText2, tabText3;
    private FragmentManager mFragmentManager;
    private BaseFragment mCurrentFragment;
    /**
     * Unselected tab icons, stored in tab order so that position i belongs to tab i, like the
     * focused icons below.
     */
    private ArrayList<Integer> mDefaltDrawables;
    private ArrayList<Integer> mFocusDrawables;
    private ArrayList<ImageView> mTabImgs;
    private ArrayList<TextView> mTabTvs;
    private ArrayList<BaseFragment> mFragments;
    /**
     * Position of the selected tab; starts at 0 so the first fragment shown is the first one added
     * in initAllFragment.
     */
    private int mIndex = 0;
    private Intent mIntent;
    private Context context;
    private ServiceConnection serviceConnection;
    /**
     * Set once installApk binds the update service, so onDestroy unbinds only a connection that
     * was actually made.
     */
    private boolean isBindService = false;
    /**
     * Package info for this app; its versionCode is sent to the server and compared with the
     * server's version_code.
     */
    private PackageInfo pi;
   
    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        // Registration must be paired with the unregister in onDestroy so the bus stops holding
        // this activity.
        EventBus.getDefault().register(this);
        context = this;
        tab0 = (LinearLayout) findViewById(R.id.tab0);
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tabImage0 = (ImageView) findViewById(R.id.tabImage0);
        tabImage1 = (ImageView) findViewById(R.id.tabImage1);
        tabImage2 = (ImageView) findViewById(R.id.tabImage2);
        tabImage3 = (ImageView) findViewById(R.id.tabImage3);
        tabText0 = (TextView) findViewById(R.id.tabText0);
        tabText1 = (TextView) findViewById(R.id.tabText1);
        tabText2 = (TextView) findViewById(R.id.tabText2);
        tabText3 = (TextView) findViewById(R.id.tabText3);
        tab0.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        
        // A pending share link saved elsewhere; when it asks to join a team it opens the team
        // screen once, then it is cleared.
        String shareParam = SharedPreferenceUtil.getStringData(this,"share_start","");
        if(!TextUtils.isEmpty(shareParam)){
        	if(shareParam.contains("join_team?")){
        		// For "...join_team?team_id=42", splitting on "team_id=" gives two parts, so "42"
        		// is passed as TEAD_ID; without a value after the key, nothing opens.
        		if(shareParam.split("team_id=").length > 1){
        			Intent intent=new Intent(this,PinTuanActivity.class);
        			intent.putExtra("TEAD_ID",shareParam.split("team_id=")[1]);
        			startActivity(intent);
        		}
        	}
        	// Cleared whether or not it matched, so the same link is never acted on again at a
        	// later start.
        	SharedPreferenceUtil.saveStringData(this,"share_start","");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push statistics calls are paired with onPause below, following the activity's visible
        // lifetime.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void initData() {
    	
    	getSystemTime();
        // The fragment manager and the filled icon and text lists must exist before
        // initAllFragment, which commits the first fragment and loops over mTabImgs.
        mFragmentManager = getSupportFragmentManager();
        mDefaltDrawables = new ArrayList<>();
        mDefaltDrawables.add(R.drawable.home);
        mDefaltDrawables.add(R.drawable.classity);
        mDefaltDrawables.add(R.drawable.shop);
        mDefaltDrawables.add(R.drawable.mine);
        mFocusDrawables = new ArrayList<>();
        mFocusDrawables.add(R.drawable.home_1);
        mFocusDrawables.add(R.drawable.classity_1);
        mFocusDrawables.add(R.drawable.shop_1);
        mFocusDrawables.add(R.drawable.mine_1);
        mTabImgs = new ArrayList<>();
        mTabImgs.add(tabImage0);
        mTabImgs.add(tabImage1);
        mTabImgs.add(tabImage2);
        mTabImgs.add(tabImage3);
        mTabTvs = new ArrayList<>();
        mTabTvs.add(tabText0);
        mTabTvs.add(tabText1);
        mTabTvs.add(tabText2);
        mTabTvs.add(tabText3);
        // Shows the first tab, then the update check and the login-points request run on every
        // creation of this screen.
        initAllFragment();
        upDate();
        getPoint();
        
        mIntent = getIntent();
        // An intent with the "MyReceiver" action opens the message list straight away, but only
        // when a session key is stored; otherwise the home tab stays.
        if (mIntent != null) {
            //获取被激活的Activity的action，判断是那个Activity被激活
            if (mIntent.getAction() != null &&
                    mIntent.getAction().equals("MyReceiver")
                    && !TextUtils.isEmpty(SharedPreferenceUtil.getStringData(
                    context, "sesskey", ""))) {
                startNewActivity(MineMessageActivity.class);
            }
        }
    }

    /**
     * Creates the four tab fragments in tab order; the first one is put in with replace, later
     * ones are added by switchFragment only when first selected.
     */
    private void initAllFragment() {
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }
        mFragments.add(new HomeNewFragment());
        mFragments.add(new ClassifyFragment());
        mFragments.add(new ShopFragment());
        mFragments.add(new MineFrgment());
        mCurrentFragment = mFragments.get(mIndex);
        mFragmentManager.beginTransaction().replace(R.id.contentPanel,
                mCurrentFragment).commit();
        setTabImgTv(mIndex);
    }

    /**
     * Highlights only the tab at index with its focused icon and green text, and resets every
     * other tab to its default icon and gray text.
     */
    private void setTabImgTv(int index) {
        for (int i = 0; i < mTabImgs.size(); i++) {
            if (i == index) {
                mTabImgs.get(i).setImageResource(mFocusDrawables.get(index));
                mTabTvs.get(i).setTextColor(
                        getResources().getColor(R.color.tab_green_text));
            } else {
                mTabImgs.get(i).setImageResource(mDefaltDrawables.get(i));
                mTabTvs.get(i).setTextColor(
                        getResources().getColor(R.color.text_gray_class));
            }
        }
    }

    /**
     * Hides the current fragment instead of replacing it, so a fragment keeps its views and state
     * when its tab is picked again; selecting the shown fragment does nothing.
     */
    public void switchFragment(BaseFragment to) {
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction();
            // Each switch goes onto the back stack, but back presses are handled in onKeyDown,
            // which returns before the system can pop it on the first press.
            transaction.addToBackStack(null);
            // A fragment shown for the first time is added to the container; one added before is
            // only shown again.
            if (!to.isAdded()) {
                transaction.hide(mCurrentFragment).add(R.id.contentPanel, to)
                        .commit();
            } else {
                transaction.hide(mCurrentFragment).show(to).commit();
            }
            mCurrentFragment = to;
        }

    }

    /**
     * Keeps the index, the visible fragment and the tab highlight in step; all tab taps go through
     * here.
     */
    private void setIndex(int index) {
        mIndex = index;
        switchFragment(mFragments.get(mIndex));
        setTabImgTv(mIndex);

    }

    @Override
    public void onClick(View v) {
		// While a forced update with a known URL is pending, any tab tap repeats the version check
		// instead of switching, so the user keeps getting the update dialog.
		if (forceUpData && !TextUtils.isEmpty(update_url)) {
			upDate();
		} else {

			switch (v.getId()) {
			case R.id.tab0:
				setIndex(0);
				break;
			case R.id.tab1:
				setIndex(1);
				break;
			case R.id.tab2:
				setIndex(2);
				break;
			// The last tab needs a session key; with none stored the login screen opens and the
			// selected tab stays the same.
			case R.id.tab3:
				if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(this,
						"sesskey", ""))) {
					startNewActivity(UserLoginActivity.class);
				} else {
					setIndex(3);
				}
				break;
			}
		}
    }

    public void upDate() {

        // The connection is made once and reused; it must exist before installApk binds, and when
        // the service connects it starts the download through its binder.
        if (serviceConnection == null) serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) service;
                binder.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        getVersonInfo();
    }

    /**
     * Sends the installed versionCode with app_type "1" and prompts only when the reply has code
     * 200, a non-null info, a non-empty update_url, app_type 1 and a higher version_code.
     */
    private void getVersonInfo() {

        try {
            // 获取包管理者
            PackageManager pm = getPackageManager();
            // 获取包信息
            pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject josn = new JSONObject();
        try {
            // If the package lookup above failed, pi is still null here and versionCode cannot be
            // read.
            josn.put("version_code", pi.versionCode);
            josn.put("app_type", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final String url = "https://api.example/shopapi/index.php/first/app_version";
            ShopHttpClient.getOnUi(url, josn,new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, final ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    final Result<Update> result = JSON.parseObject(jsonString,
                            new TypeReference<Result<Update>>(){}.getType());
                    if (result.code == 200){
                    	Update data = result.data;
                        final VersonInfo info = result.data.info;
                        if(info == null){
                            return;
                        } else if (!TextUtils.isEmpty(info.update_url)
                                && info.app_type == 1
                                && info.version_code > pi.versionCode) {

                            // The dialog is built only inside openSD, after the inherited storage
                            // check succeeds; onFail leaves the user with no prompt.
                            sdWithCheck(new CheckSDListener() {
                                @Override
                                public void openSD() {

                                    // if_update 1 is an optional update with a cancel button and
                                    // clears the forced flag; 3 is forced, has no cancel button
                                    // and saves the URL so onClick keeps blocking tabs.
                                    if(result.data.if_update == 1){
                                        forceUpData = false;
                                        DialogUtils.getAlertDialog(context, info.update_intro)
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        installApk(info.update_url);
                                                    }
                                                }).setNegativeButton("取消", null).show();
                                    } else if(result.data.if_update == 3){
                                        forceUpData = true;
                                        update_url = info.update_url;
                                        DialogUtils.getAlertDialog(context, info.update_intro)
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        installApk(info.update_url);
                                                    }
                                                }).show();
                                    }
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                        }
                    }
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Written by the version reply and read by onClick to decide whether tab taps are blocked.
     */
    public boolean forceUpData = false;
    public String update_url = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the download URL to the update service through the binding intent; BIND_AUTO_CREATE
     * creates the service if needed, and the download starts in onServiceConnected.
     */
    public void installApk(String apkPath) {
        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.putExtra("download_url", apkPath);
        bindService(updateIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBindService = true;
    }

    @Override
    protected void onDestroy() {
        // The picked city is cleared when this screen is destroyed, so it does not survive into a
        // later start.
        SharedPreferenceUtil.saveStringData(context, "city_name_pick", "");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isBindService) {
            // Unbinds only after installApk bound, since the connection object can exist without a
            // binding.
            unbindService(serviceConnection);
        }
    }

    /**
     * Routes events by sender: a city pick or a shop search goes to the shop fragment at index 2,
     * account changes reload the mine fragment at 3, and "Refurbish" reloads both mine and home.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("SelectCityActivity")) {
            //选择了城市，刷新shopfragment界面
            if (mFragments.get(2).isAdded()) {
                ((ShopFragment) mFragments.get(2)).getFirstDate();
            }
        } else if (SearchActivity.Tag.equals(event.fromActivity)
                && ShopFragment.Tag.equals(event.name)) {
            //如果是搜索界面传来的搜索事件
            if (mFragments.get(2).isAdded()) {
                ((ShopFragment) mFragments.get(2)).setKeyword(event.search);
            }
        } else if (event.fromActivity.equals(MineFrgment.Tag) ||
                event.fromActivity.equals(UserPassWordSetActivity.Tag) ||
                event.fromActivity.equals(PayWaySelectActivity.TAG)) {
            // The isAdded checks skip fragments never attached, because fragments other than home
            // are only added once their tab is first selected.
            if (mFragments.get(3).isAdded()) {
                ((MineFrgment) mFragments.get(3)).getMineData();
            }
        } else if(event.fromActivity.equals("Refurbish")) {
            if (mFragments.get(3).isAdded()) {
                ((MineFrgment) mFragments.get(3)).getMineData();
            }
            if (mFragments.get(0).isAdded()) {
                ((HomeNewFragment) mFragments.get(0)).getFirst();
            }
        } else if(event.fromActivity.equals("GOODS_ADD")) {
        } else if(event.fromActivity.equals("GOODS_CANCLE")) {
        }
    }

    /**
     * Back exits only when pressed twice within 1000 ms: a press at 5000 with exitTime 0 shows the
     * toast and stores 5000, and a press at 5600 is 600 ms later and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) >= 1000) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                // Returning true consumes the first press, so the default back handling does not
                // run for it.
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private AMapLocationClient locationClient = null;
    
    
    /**
     * 请求登录赠送积分
     */
    protected void getPoint() {
        JSONObject josn = new JSONObject();
        try {
            josn.put("key", SharedPreferenceUtil.getStringData(context,
                    "sesskey", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final String url = "https://api.example/shopapi/index.php/user/login_present_point";
            ShopHttpClient.postOnUi(url, josn,
                    new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request,
                                              final ApiException e) {
                            TLog.e("Point", "onFailure " + e.toString());
                        }

                        @Override
                        public void onResponse(String string) {
                            TLog.e("Point", "onResponse " + string);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
