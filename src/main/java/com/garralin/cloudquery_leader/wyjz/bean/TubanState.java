/*
 * Parcel survey state codes from 0 to 3 with their Chinese display labels.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class TubanState {
	public static final int WJZ = 0;
	public static final int YJZ = 1;
	public static final int YQR = 2;	//已查收
	public static final int CXJZ = 3;	//重新举证

	/**
	 * Any value outside 0 to 3 yields an empty string.
	 */
	public static String TubanStateToStr(int state){
		String res = "";
		switch (state){
			case WJZ:
				res = "未调查";
				break;
			case YJZ:
				res = "已调查";
				break;
			case YQR:
				res = "已查收";
				break;
			case CXJZ:
				res = "重新调查";
				break;
		}
		return res;
	}
}
