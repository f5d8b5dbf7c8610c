/*
 * One stored-value card record: money fields as strings and change_time as a long, with a change
 * description and type.
 */
package com.garsalin.xianjisong.http.Bean;

//用户储值卡
public class ChuZhiKaList extends Result{
	public String id;
	public String user_id;
	public long change_time;
	public String change_desc;
	public String user_money;
	public String frozen_money;
	public String valuecard_money;
	public String change_type;
}
