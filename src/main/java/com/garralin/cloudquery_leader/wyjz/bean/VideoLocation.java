/*
 * Location track for a recorded video: start and end times, a sampling interval in seconds, and a
 * list of position samples.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.List;

public class VideoLocation {

	public double starttime;//	视频开始时间
	public double endtime;//	视频结束时间
	public int timeinterval;//	间隔时间，单位：秒
	
	/**
	 * Not initialized, so it is null until assigned.
	 */
	public List<Item> itemsList;//	位置数组
	/**
	 * Item is a non-static inner class, so creating one needs an enclosing VideoLocation instance.
	 */
	public class Item{
		public int position;
		public double x;
		public double y;
		public double altitude;//高度
		public double angel;
		public double yuntai;
	}
}
