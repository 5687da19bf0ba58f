/*
 * Numbered codes 1 to 9 for the kinds of attribute choice, and a lookup from a code to its Chinese
 * label.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class ChooseType {
	public static final int TYPE_BGHDL_EXPAND = 1;//变更后地类
	public static final int TYPE_WBGYY = 2;//未变更类型
	public static final int TYPE_WJZLX = 3;//未举证类型
	public static final int TYPE_TBBJ = 4;//图斑边界
	public static final int TYPE_GDXHBZ = 5;//耕地细化标注
	public static final int TYPE_WYRDDL_EXPAND = 6;//外业认定地类
	public static final int TYPE_DCBZ_EXPAND = 7;//调查标注
	public static final int TYPE_CZCBS = 8;//城镇村标识
	public static final int TYPE_QSXZ = 9;//权属性质

	/**
	 * The case labels are the literal values of the constants above, so renumbering a constant
	 * also means editing its case here. Any code outside 1 to 9 leaves res at null, so callers
	 * must handle a null label.
	 */
	public static String getTypeStrByCode(int code) {
		String res = null;
		switch (code) {
			case 1:
				res = "变更后地类";
				break;
			case 2:
				res = "未变更类型";
				break;
			case 3:
				res = "未举证类型";
				break;
			case 4:
				res = "图斑边界";
				break;
			case 5:
				res = "耕地细化标注";
				break;
			case 6:
				res = "外业认定地类";
				break;
			case 7:
				res = "调查标注";
				break;
			case 8:
				res = "城镇村标识";
				break;
			case 9:
				res = "权属性质";
				break;
		}
		return res;
	}
}
