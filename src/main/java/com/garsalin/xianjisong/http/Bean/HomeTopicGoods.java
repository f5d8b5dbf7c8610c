/*
 * One topic section: title, intro and id, with a goods list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class HomeTopicGoods extends Result {
	public String topic_title;
	public String topic_intro;
	public String topic_id;
	public ArrayList<GoodsDetail> goods_list = new ArrayList<>();
}
