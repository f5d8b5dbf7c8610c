/*
 * Holds a stored-value card total and its record list, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ChuZhiKa extends Result{
	public String total;
	public ArrayList<ChuZhiKaList> list;
}
