/*
 * Groups field type strings, both type names and numeric codes, into string, integer, double and
 * blob lists. isBlob is the only method and checks membership in the blob list case-insensitively;
 * the other arrays and constants are not read by any method here.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskFieldTypeEnum {

	private final static String GEOMETRY = "geometry";
	//金仓数据库类型geometry对应9
	private final static String GEOMETRY9 = "9";
	public final static String STRINGTYPES[] = {"varchar",GEOMETRY,"text","1","2","4","5","9","10"};
	public final static String INTTYPES[] = {"int","int4","6","8"};
	public final static String DOUBLETYPES[] = {"double","decimal","3","7"};

	public final static String BLOB = "blob";
	public final static String BLOB_TYPES[] = {BLOB};

	/**
	 * Builds a fresh uppercase list on every call; a null array gives null.
	 */
	private static List<String> getUpperCaseList(String strs[]){
		if(strs == null){
			return null;
		}
		List<String> list = new ArrayList<>();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i].toUpperCase());
		}
		return list;
	}
	//字段类型为文字
	private static final String LONGTEXT = "1";
	private static final String SHOTTEXT = "2";
	private static final String DATE = "4";
	private static final String TIME = "5";
	private static final String BH = "6";

	private static final String TEXT = "text";
	private static final String VARCHAR = "varchar";
	private static final String INT = "int";
	private static final String INTEGER = "8";//数据库类型int4对应字符串8
	private static final String INT4 = "int4";
	private static final String	DECIMAL3 = "3";
	private static final String	DECIMAL = "decimal";
	private static final String DOUBLE = "double";
	private static final String AREA = "7";

	//签名
	private static final String SIGN = "10";
	/**
	 * A null type is never a blob; otherwise "blob", "BLOB" or "Blob" all match.
	 */
	public static boolean isBlob(String fieldType){
		if(fieldType == null){
			return false;
		}
		return getUpperCaseList(BLOB_TYPES).contains(fieldType.toUpperCase());
	}
}
