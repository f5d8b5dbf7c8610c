/*
 * Shows a scrolling page with a banner of ads above a grid of GoodsJifen items, which are loaded
 * page by page with a sort value. A copy of the three-tab sort bar (the *_title views) is shown
 * pinned once the scroll offset passes the top of the in-page bar, and both bars are always
 * updated together. Tapping a tab sets Order, resets curPage to 1, clears the grid and calls
 * getGoods, while scrolling near the bottom calls getGoods again for the next page. The server's
 * hasMore flag and hasMoreScoll, which is false while a scroll-triggered request is pending,
 * together gate those loads. curPage moves forward only after a successful page that reports more.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Ad;
import com.garsalin.xianjisong.http.Bean.GoodsJiFenList;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsJiFenAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.garsalin.xianjisong.view.ObservableScrollView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class JiFenShopAcitvity extends BaseActivity implements View.OnClickListener ,ObservableScrollView.ScrollViewListener{
	/*选项卡*/
	private RelativeLayout rlTitleTab;
	private RelativeLayout rlTab;
	private LinearLayout llbody;
	private LinearLayout llScroll;
	private LinearLayout linearTab;

	/*轮播图*/
	private BannerLayout blTitleHome;

	/**
	 * textViews and viewLines belong to the in-page tab bar, and the *_title lists to the pinned
	 * copy; index i in every list is the same tab, and setCurrentTab relies on that.
	 */
	private ArrayList<TextView> textViews = new ArrayList<>();
	private ArrayList<View> viewLines = new ArrayList<>();
	private ArrayList<TextView> textViews_title = new ArrayList<>();
	private ArrayList<View> viewLines_title = new ArrayList<>();
	private ImageView imageView3;
	private ImageView imageView3_title;
	/**
	 * Direction of the third tab's arrow; it flips on each tap of that tab and chooses between
	 * Order 4 and 3, and taps on the other tabs reset it to false.
	 */
	private boolean isUp = false;

	/*gridview*/
	private ObservableScrollView mScrollView;
	private ArrayList<GoodsJifen> goodsJifenArrayList=new ArrayList<>();

	private GoodsJiFenAdatper adatper;
	private ExpandGridView expandGridView;
	/**
	 * Next page to request; it is raised only in onResponse, never when a request is sent.
	 */
	private int curPage=1;
	/**
	 * Sort value sent as "order": 5 at start and for the first tab, 7 for the second, and 4 or 3
	 * for the third, depending on isUp.
	 */
	private int Order=5;

	/**
	 * Scroll offset past which the pinned bar is shown; it is set from rlTab.getTop() in
	 * onWindowFocusChanged and stays 0 until the window first gains focus.
	 */
	private int top=0;
	/**
	 * Height of llbody minus the h_dp_45 dimension; subtracting it from llScroll's height gives
	 * the scroll offset that triggers the next page load.
	 */
	private float topjuli=0;
	private boolean hasMore=false;
	/**
	 * Set false when a scroll-triggered load starts and back to true in both callbacks, so the
	 * flood of scroll events cannot fire duplicate requests.
	 */
	private boolean hasMoreScoll=true;
	private View emptyView;



	/*图片轮播的地址*/
	private ArrayList<Ad> picutrsAd=new ArrayList<>();
	/**
	 * Image urls of picutrsAd in the same order, so one banner position indexes both lists.
	 */
	private ArrayList<String> picutrs=new ArrayList<>();



	@Override
	protected void initView() {
		setContentView(R.layout.activity_jifen_shop);
		setTitleText("积分商城");

		titleRightClick(R.drawable.gouwu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JiFenShopAcitvity.this.context, ShopCarActivity.class);
				startActivity(intent);

			}
		});

		rlTitleTab= (RelativeLayout) findViewById(R.id.rl_tab_title);
		rlTab= (RelativeLayout) findViewById(R.id.rl_tab);
		llbody= (LinearLayout) findViewById(R.id.ll_body);
		llScroll= (LinearLayout) findViewById(R.id.ll_scroll);

		/*头部图片轮播*/
		blTitleHome= (BannerLayout) findViewById(R.id.bl_title_home);

		/*电商商品*/
		adatper = new GoodsJiFenAdatper(context, goodsJifenArrayList);
		expandGridView = (ExpandGridView) findViewById(R.id.gridview_shop);
		emptyView = findViewById(R.id.rl_empty);
		((TextView) findViewById(R.id.tv_empty_view)).setText("没有找到积分商品");
		expandGridView.setAdapter(adatper);
		expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//调转至商详页面
				Intent intent=new Intent(JiFenShopAcitvity.this.context, GoodsDetailActivity.class);
				// The grid's adapter shows this same list, so the clicked position indexes it
				// directly.
				intent.putExtra("goods_id",goodsJifenArrayList.get(position).goods_id);
				intent.putExtra("goods_class", 1);//积分商商品
				JiFenShopAcitvity.this.context.startActivity(intent);
			}
		});



		mScrollView= (ObservableScrollView) findViewById(R.id.refresh_scroll_view);
		// Scroll events drive both the pinned tab bar and the load-more trigger in
		// onScrollChanged.
		mScrollView.setScrollViewListener(this);

     	blTitleHome.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the ad only when the position is inside picutrs and that ad has a
                // non-empty id.
                if (picutrs!=null&&picutrs.size()>0&&picutrs.size()>position&&!TextUtils.isEmpty(picutrsAd.get(position).id)){
                    enter(picutrsAd.get(position));
                }

            }
        });

		findViewById(R.id.rl_bl_title_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This click area always opens the first ad, and only when ads exist and that ad's
				// id is non-empty.
				if (picutrs!=null&&picutrs.size()>0&&!TextUtils.isEmpty(picutrsAd.get(0).id)){
                    enter(picutrsAd.get(0));
                }
			}
		});

		intTab();
	}

    /**
     * Chooses a screen by redirect_type and hands it redirect_value: url opens WebViewActivity as
     * web_url, goods opens GoodsDetailActivity as goods_id, article opens ArticleDetailActivity as
     * article_id, and content opens WebViewContentActivity as web_content. Any other type,
     * including null, does nothing, because each comparison calls equals on the constant.
     */
    private void enter(Ad ad) {
        if ("url".equals(ad.redirect_type)) {
            Intent intent1 = new Intent(context, WebViewActivity.class);
            intent1.putExtra("web_url", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent1);
        } else if ("goods".equals(ad.redirect_type)) {
            Intent intent1 = new Intent(context, GoodsDetailActivity.class);
            intent1.putExtra("goods_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent1);
        } else if ("article".equals(ad.redirect_type)) {
            Intent intent1 = new Intent(context, ArticleDetailActivity.class);
            intent1.putExtra("article_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent1);
        } else if ("content".equals(ad.redirect_type)) {
            Intent intent1 = new Intent(context, WebViewContentActivity.class);
            intent1.putExtra("web_content", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent1);
        }
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Heights are read here because views measure 0 before layout; the method runs on every
		// focus change, so the values are measured again when the user returns from another
		// screen.
		top=rlTab.getTop();
		TLog.e("TAG","bodyHeight--->"+llbody.getHeight());
		TLog.e("TAG","mScrollViewHeight--->"+mScrollView.getHeight());
		TLog.e("TAG","llScrollHeight--->"+llScroll.getHeight());
		// Example: if llbody is 600 px tall and h_dp_45 resolves to 90 px, topjuli becomes 510.
		topjuli=(llbody.getHeight()-(getResources().getDimension(R.dimen.h_dp_45)));
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The pinned bar appears once the content has scrolled past the top of the in-page tab
		// bar, and hides again on scrolling back.
		if (y>top){
			rlTitleTab.setVisibility(View.VISIBLE);
		}else{
			rlTitleTab.setVisibility(View.GONE);
		}

		TLog.e("TAG","y--->"+y+"    top-->"+(llScroll.getHeight()-topjuli));
		TLog.e("TAG","llScrollHeight--->"+llScroll.getHeight());
		// Example: with llScroll 2000 px tall and topjuli 510, a load fires once y exceeds 1490,
		// and only if the last response reported more and no scroll-triggered load is pending; the
		// int cast drops any fraction.
		if (y>(int)(llScroll.getHeight()-topjuli)&&hasMore&&hasMoreScoll){
			TLog.e("TAG","还是符合de--->");
			// Cleared before the call so scroll events arriving during the request are ignored
			// until a callback sets it back.
			hasMoreScoll=false;
			getGoods(Order);
		}
	}

	private void  intTab(){
		TextView textView1= (TextView) findViewById(R.id.tv_tab1);
		TextView textView2= (TextView) findViewById(R.id.tv_tab2);
		TextView textView3= (TextView) findViewById(R.id.tv_tab3);
		textViews.add(textView1);
		textViews.add(textView2);
		textViews.add(textView3);

		TextView textView1_title= (TextView) findViewById(R.id.tv_tab1_title);
		TextView textView2_title= (TextView) findViewById(R.id.tv_tab2_title);
		TextView textView3_title= (TextView) findViewById(R.id.tv_tab3_title);

		textViews_title.add(textView1_title);
		textViews_title.add(textView2_title);
		textViews_title.add(textView3_title);

		View view_underline_1=findViewById(R.id.view_underline_1);
		View view_underline_2=findViewById(R.id.view_underline_2);
		View view_underline_3=findViewById(R.id.view_underline_3);

		viewLines.add(view_underline_1);
		viewLines.add(view_underline_2);
		viewLines.add(view_underline_3);

		View view_underline_1_title=findViewById(R.id.view_underline_1_title);
		View view_underline_2_title=findViewById(R.id.view_underline_2_title);
		View view_underline_3_title=findViewById(R.id.view_underline_3_title);
		viewLines_title.add(view_underline_1_title);
		viewLines_title.add(view_underline_2_title);
		viewLines_title.add(view_underline_3_title);

		imageView3= (ImageView)findViewById(R.id.img_tab3);
		imageView3_title= (ImageView)findViewById(R.id.img_tab3_title);
		findViewById(R.id.ll_click1).setOnClickListener(this);
		findViewById(R.id.ll_click2).setOnClickListener(this);
		findViewById(R.id.ll_click3).setOnClickListener(this);

		findViewById(R.id.ll_click1_title).setOnClickListener(this);
		findViewById(R.id.ll_click2_title).setOnClickListener(this);
		findViewById(R.id.ll_click3_title).setOnClickListener(this);
		// The third tab starts with the gray arrow, which shows neither direction until that tab
		// is tapped.
		imageView3.setImageResource(R.drawable.sj_gray);
		imageView3.setVisibility(View.VISIBLE);

		imageView3_title.setImageResource(R.drawable.sj_gray);
		imageView3_title.setVisibility(View.VISIBLE);
		setCurrentTab(0);
	}
	/**
	 * Colors tab index in both bars deep green and the others gray; the loop bound comes from
	 * viewLines, which holds the same three entries as both text lists.
	 */
	private void setCurrentTab(int index){

		for (int i=0;i<viewLines.size();i++){
			if (i==index){
				textViews.get(i).setTextColor(getResources().getColor(R.color.text_deep_green));
				textViews_title.get(i).setTextColor(getResources().getColor(R.color.text_deep_green));
			}else{
				textViews.get(i).setTextColor(getResources().getColor(R.color.text_gray_class));
				textViews_title.get(i).setTextColor(getResources().getColor(R.color.text_gray_class));
			}
		}
	}


	@Override
	protected void initData() {
		// The first load uses the default Order 5 and curPage 1.
		getGoods(Order);
	}

	/**
	 * 获取积分商城的商品
	 * @param order  排序
	 */
	private void  getGoods(final int  order){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("order",order);
			jsonObject.put("cur_page",curPage);
			jsonObject.put("per_page",12);
			// The hud is shown only for page 1, matching the guarded hudDismiss calls in both
			// callbacks.
			if(curPage==1){loadingHud();};
			ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Exchange_goods/exchange_goodsList?", jsonObject, new OkHttpCallBack() {
				@Override
				public void onFailure(Request request, ApiException e) {
					TLog.e("VersonInfo", "onFailure " + e.toString());
					if(curPage==1){hudDismiss();}
					// Lets scroll-triggered loads resume after a failure; curPage is unchanged, so
					// the next attempt asks for the same page.
					hasMoreScoll=true;
					// Banner visibility follows whatever ads are left from an earlier response.
					if (picutrs.size()>0){
						blTitleHome.setVisibility(View.VISIBLE);
					}else{
						blTitleHome.setVisibility(View.GONE);
					}
					showErrorMessage("请检查网络");
				}

				@Override
				public void onResponse(String jsonString) {
					TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
					hasMoreScoll=true;
					// Page 1, whether a tab change or the first load, replaces the grid; later
					// pages only append.
					if(curPage==1){ hudDismiss(); goodsJifenArrayList.clear();}

					Result<GoodsJiFenList> result=JSON.parseObject(jsonString,new TypeReference<Result<GoodsJiFenList>>(){}.getType());
					if (result.code==200){//成功


						// Ads are replaced on every successful response, later pages included, so
						// the banner shows what the latest response sent.
						picutrsAd.clear();
						picutrsAd.addAll(result.data.ad_list);

						picutrs.clear();
						for (int i=0;i<picutrsAd.size();i++){
							picutrs.add(picutrsAd.get(i).ad_image_url);
						}

						expandGridView.setEmptyView(emptyView);
						goodsJifenArrayList.addAll(result.data.goods_list);
					}else{
						errorMsg(result);
					}

					// Runs after error codes too, so the banner keeps the ads that are already
					// held.
					if (picutrs.size()>0){
						blTitleHome.setVisibility(View.VISIBLE);
						blTitleHome.setViewUrls(picutrs);
					}else{
						blTitleHome.setVisibility(View.GONE);
					}


					adatper.notifyDataSetChanged();
					// Taken from every response, but the page advances only when the code is also
					// 200.
					hasMore=result.hasmore;

					// Example: a first page with hasmore true moves curPage to 2, so the next
					// scroll load asks for page 2; on a last page, hasmore false leaves curPage as
					// it is and stops further scroll loads.
					if (hasMore&& result.code==200){
						curPage++;
					}
				}
			});
		} catch (Exception e) {
			// Reached when building the request JSON throws; nothing is sent, and hasMoreScoll
			// stays false for a scroll-triggered call.
			e.printStackTrace();
			//封装请求数据失败

		}
	}

	@Override
	public void onClick(View v) {

		// Each case pairs a tab in the pinned bar with the same tab in the in-page bar, so tapping
		// either one behaves the same.
		switch (v.getId()){
			case R.id.ll_click1_title:
			case R.id.ll_click1:
				setCurrentTab(0);
				/*默认的箭头*/
				imageView3.setImageResource(R.drawable.sj_gray);
				imageView3_title.setImageResource(R.drawable.sj_gray);
				isUp=false;


				// The list is cleared and the adapter notified before the request, so the grid
				// empties at once; curPage 1 makes the callback show the hud and clear the list
				// again.
				Order=5;
				curPage=1;
				goodsJifenArrayList.clear();
				adatper.notifyDataSetChanged();
				getGoods(Order);
				break;

			case R.id.ll_click2_title:
			case R.id.ll_click2:
				setCurrentTab(1);
				/*默认的箭头*/
				imageView3.setImageResource(R.drawable.sj_gray);
				imageView3_title.setImageResource(R.drawable.sj_gray);
				isUp=false;

				Order=7;
				curPage=1;
				goodsJifenArrayList.clear();
				adatper.notifyDataSetChanged();
				getGoods(Order);
				break;

			case R.id.ll_click3_title:
			case R.id.ll_click3:

				setCurrentTab(2);
				/*三种状态变换*/
				isUp=!isUp?true:false;
				if (isUp){//箭头向上

					imageView3.setImageResource(R.drawable.sj_shang);
					imageView3_title.setImageResource(R.drawable.sj_shang);
					Order=4;
				}else{//箭头向下
					imageView3.setImageResource(R.drawable.sj_xia);
					imageView3_title.setImageResource(R.drawable.sj_xia);
					Order=3;
				}
				curPage=1;
				goodsJifenArrayList.clear();
				adatper.notifyDataSetChanged();
				getGoods(Order);
				break;

		}
	}
}
