/*
 * One recommended section: title, intro, type and type id, with a goods list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class HomeRecommendGoods extends Result {
	public String recommend_title;
	public String recommend_intro;
	public String recommend_type;
	public String recommend_type_id;
	public ArrayList<GoodsDetail> goods_list = new ArrayList<>();
}
