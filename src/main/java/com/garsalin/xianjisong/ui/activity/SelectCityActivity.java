/*
 * Shows a city picker: a list of cities read from a bundled SQLite table and sorted by the first
 * letter of their pinyin, with a header button that shows the device's current city from a
 * one-shot AMap location fix. initView wires the views and listeners. initData then starts the
 * location request and builds the letter-to-position index that the side letter bar uses to jump
 * through the list. When PickUpAddressActivity launched this screen with its Tag as the intent
 * action, the picked city goes back to it in an EventBusPickUpAddress event. Otherwise the city is
 * stored in shared preferences and an EventBusBody tagged with this class name is posted before
 * finishing.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.bean.City;
import com.garsalin.xianjisong.db.DBHelper;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusPickUpAddress;
import com.garsalin.xianjisong.ui.adapter.SelectCityAdapter;
import com.garsalin.xianjisong.utils.PingYinUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.MyLetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Simple class name placed in EventBusBody.fromActivity so subscribers can tell which screen
     * posted the event.
     */
    public static final String Tag = SelectCityActivity.class.getSimpleName();
    private Context context;
    private ListView lvAllCity;
    private MyLetterListView lvPinglYin;
    /**
     * Filled in initData. Keys are the letters returned by PingYinUtil.getAlpha and values are
     * indexes into city_lists, not ListView rows, so LetterListViewListener adds the header count
     * before scrolling.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Set when the user drags or flings the list and cleared when a letter in the side bar is
     * touched; onScroll returns early while it is false.
     */
    private boolean isScroll = false;
    private Intent mIntent;
    private double mLat;
    private double mLon;
    private ArrayList<City> city_lists;
    private Button btnCity;
    private AMapLocationClient locationClient = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_city);
        context = this;
        setTitleText("选择城市");
        // The header row holding the located-city button is inflated separately and added to the
        // list, which shifts every city's list position by one; the item click handler and the
        // letter jump both allow for this.
        View viewLvHead = View.inflate(this, R.layout.lvhead_selectcity, null);
        btnCity = (Button) viewLvHead.findViewById(R.id.btn_city);
        btnCity.setOnClickListener(this);
        lvAllCity = (ListView) findViewById(R.id.lv_all_city);
        lvPinglYin = (MyLetterListView) findViewById(R.id.lv_pingyin);
        lvAllCity.addHeaderView(viewLvHead);
        lvPinglYin.setOnTouchingLetterChangedListener(new LetterListViewListener());
        lvAllCity.setOnScrollListener(this);
        lvAllCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && !postPickUpCity(city_lists.get(position - 1).getName())) {
                    // Reached only when the pick is not being returned to the pick-up address
                    // screen. The stored coordinates are blanked so that only the hand-chosen city
                    // name remains saved.
                    SharedPreferenceUtil.saveStringData(context, "latitude", String.valueOf(""));
                    SharedPreferenceUtil.saveStringData(context, "longitude", String.valueOf(""));
                    SharedPreferenceUtil.saveStringData(context, "city_name",
                            city_lists.get(position - 1).getName());
                    // Listeners receive only the source tag; the chosen city itself travels
                    // through the saved "city_name" preference.
                    EventBusBody body = new EventBusBody();
                    body.fromActivity = Tag;
                    EventBus.getDefault().post(body);
                    finishActivity();
                }
            }
        });
    }

    /**
     * Creates the client with a one-shot option, so the listener fires once per startLocation
     * call. This must run before initData or the retry button start a fix, because locationClient
     * is null until then.
     */
    private void getNowLocation() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        aMapLocationClientOption.setOnceLocation(true);
        locationClient.setLocationOption(aMapLocationClientOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Closes the progress HUD opened by initData or by the retry click, on success and
                // failure alike.
                hudDismiss();
                TLog.e("ss", "getErrorCode:" + aMapLocation.getErrorCode());
                // Error code 0 means success. The city, latitude and longitude are saved as
                // strings, and the city becomes the header button text, which onClick later hands
                // on as the chosen city.
                if (aMapLocation.getErrorCode() == 0) {
                    TLog.e("ss", ":" + aMapLocation.getCity() + "getLatitude: " + aMapLocation.getLatitude() + " " +
                            "getLongitude: " + aMapLocation.getLongitude());
                    SharedPreferenceUtil.saveStringData(context, "latitude", String.valueOf(aMapLocation.getLatitude
                            ()));
                    SharedPreferenceUtil.saveStringData(context, "longitude", String.valueOf(aMapLocation
                            .getLongitude()));
                    SharedPreferenceUtil.saveStringData(context, "city_name",
                            String.valueOf(aMapLocation.getCity()));
                    btnCity.setText(String.valueOf(aMapLocation.getCity()));
                } else {
                    // On failure the saved location is blanked and the button shows the retry
                    // label, which onClick checks to start a new fix instead of selecting a city.
                    SharedPreferenceUtil.saveStringData(context, "latitude", "");
                    SharedPreferenceUtil.saveStringData(context, "longitude", "");
                    SharedPreferenceUtil.saveStringData(context, "city_name", "");
                    btnCity.setText("重新定位");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Location starts before the city list is read, so the loading HUD is already up while the
        // database is loaded.
        getNowLocation();
        locationClient.startLocation();
        loadingHud("正在定位城市");
        mIntent = getIntent();
        city_lists = getCityList();
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[city_lists.size()];
        // Records the first index of each letter group: a city whose letter differs from the
        // previous city's starts a new group, and the first city is compared against a single
        // space. For letters A, A, B the map becomes A to 0 and B to 2. This relies on the sort
        // having put equal letters next to each other.
        for (int i = 0; i < city_lists.size(); i++) {
            String currentStr = PingYinUtil.getAlpha(city_lists.get(i).getPinyi());
            String previewStr = (i - 1) >= 0 ? PingYinUtil.getAlpha(city_lists.get(i - 1).getPinyi()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = PingYinUtil.getAlpha(city_lists.get(i).getPinyi());
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
        SelectCityAdapter adapter = new SelectCityAdapter(this, city_lists);
        lvAllCity.setAdapter(adapter);
    }

    /**
     * Makes sure the database exists through DBHelper.createDataBase, reads every row of the city
     * table into a City built from columns 1 and 2, and returns the list sorted by comparator. If
     * createDataBase throws IOException, the error is printed and an empty list is sorted and
     * returned.
     */
    private ArrayList<City> getCityList() {
        DBHelper dbHelper = new DBHelper(this);
        ArrayList<City> list = new ArrayList<City>();
        try {
            dbHelper.createDataBase();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from city",null);
            while(cursor.moveToNext()){
                City city = new City(cursor.getString(1), cursor.getString(2));
                list.add(city);
            }
            cursor.close();
            db.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Orders cities by the first character of their pinyin string only. Collections.sort is
     * stable, so cities sharing a first letter keep their database order.
     */
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            String a = lhs.getPinyi().substring(0, 1);
            String b = rhs.getPinyi().substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                flag = a.compareTo(b);
            }
            return flag;
        }
    };

    /**
     * The header button retries location when it shows the retry label. Otherwise its text is
     * treated as the chosen city and, unless the pick goes to the pick-up screen, the tagged
     * EventBusBody is posted and the screen finishes, relying on the preferences the location
     * callback already saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_city:
                if (btnCity.getText().equals("重新定位")) {
                    locationClient.startLocation();
                    loadingHud("正在定位城市");
                } else if (!postPickUpCity(btnCity.getText().toString())) {
                    EventBusBody body = new EventBusBody();
                    body.fromActivity = Tag;
                    EventBus.getDefault().post(body);
                    finishActivity();
                }
                break;
        }
    }

    /**
     * 自提点页面选城市时，只把城市交回给它
     */
    private boolean postPickUpCity(String city) {
        // Returns false without posting when the launching intent's action is not
        // PickUpAddressActivity.Tag, so callers fall back to the save-and-notify path. When it
        // returns true, this method has already finished the activity.
        if (!PickUpAddressActivity.Tag.equals(getIntent().getAction())) {
            return false;
        }
        EventBusPickUpAddress pickUp = new EventBusPickUpAddress();
        pickUp.Tag = PickUpAddressActivity.Tag;
        pickUp.pickUpCity = city;
        EventBus.getDefault().post(pickUp);
        finishActivity();
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only drag and fling set the flag; an idle state leaves it unchanged.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener
                .SCROLL_STATE_FLING)
            isScroll = true;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (!isScroll) {
            return;
        }
    }

    /**
     * Maps a touched letter to the first list row of that letter. Letters with no city are ignored
     * because the map lookup returns null.
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            isScroll = false;
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // Adds the header count because alphaIndexer stores indexes into city_lists; with
                // one header, index 0 becomes row 1.
                lvAllCity.setSelection(position + lvAllCity.getHeaderViewsCount());
            }
        }
    }
}
