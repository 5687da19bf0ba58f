/*
 * Carries one help question between Android components as a Parcelable, and also works as a
 * Comparator that orders questions by id. writeToParcel writes ten values in a fixed order: id,
 * desc, phone_model, phone_num, serious, android_version, pics, solveCase, answer, createTime. The
 * Parcel constructor reads them back in that same order. CREATOR is the static hook through which
 * Android calls that constructor. Apart from createTime, every field starts as null until a setter
 * runs.
 */
package com.garralin.cloudquery_leader.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

public class HelpQuestion implements Parcelable,Comparator<HelpQuestion>{
	private String id;
	private String desc;
	private String phone_model;
	private String phone_num;
	private String serious;
	private String android_version;
	private String solveCase;
	private String answer;
	/**
	 * Travels as a typed list of QuestionAnswerPic. A null list is written as null and rebuilt as
	 * null, not as an empty list.
	 */
	private List<QuestionAnswerPic> pics;
	/**
	 * Starts as an empty string rather than null. A copy rebuilt from a Parcel takes the value
	 * that was written.
	 */
	private String createTime = "";
	
	public HelpQuestion() {
		super();
	}
	protected HelpQuestion(Parcel in) {
		id = in.readString();
		desc = in.readString();
		phone_model = in.readString();
		phone_num = in.readString();
		serious = in.readString();
		android_version = in.readString();
		// pics sits seventh in the stream, between android_version and solveCase. This position
		// must match writeTypedList in writeToParcel, or every later field is read from the wrong
		// place.
		pics = in.createTypedArrayList(QuestionAnswerPic.CREATOR);
		solveCase = in.readString();
		answer = in.readString();
		createTime = in.readString();
	}
	/**
	 * Android looks up this static field by name to rebuild HelpQuestion objects and arrays of
	 * them from a Parcel.
	 */
	public static final Creator<HelpQuestion> CREATOR = new Creator<HelpQuestion>() {
		@Override
		public HelpQuestion createFromParcel(Parcel in) {
			return new HelpQuestion(in);
		}

		@Override
		public HelpQuestion[] newArray(int size) {
			return new HelpQuestion[size];
		}
	};
	public String getAndroid_version() {
		return android_version;
	}
	public String getAnswer() {
		return answer;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getDesc() {
		return desc;
	}
	public String getId() {
		return id;
	}
	public String getPhone_model() {
		return phone_model;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public List<QuestionAnswerPic> getPics() {
		return pics;
	}
	public String getSerious() {
		return serious;
	}
	public String getSolveCase() {
		return solveCase;
	}
	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPhone_model(String phone_model) {
		this.phone_model = phone_model;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public void setPics(List<QuestionAnswerPic> pics) {
		this.pics = pics;
	}
	public void setSerious(String serious) {
		this.serious = serious;
	}
	public void setSolveCase(String solveCase) {
		this.solveCase = solveCase;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(desc);
		dest.writeString(phone_model);
		dest.writeString(phone_num);
		dest.writeString(serious);
		dest.writeString(android_version);
		// Uses QuestionAnswerPic's own writeToParcel for each element, so the reader must use
		// QuestionAnswerPic.CREATOR.
		dest.writeTypedList(pics);
		dest.writeString(solveCase);
		dest.writeString(answer);
		dest.writeString(createTime);
	}
	/**
	 * Uses only its two arguments and never this object, so any instance can serve as the
	 * comparator.
	 */
	@Override
	public int compare(HelpQuestion o1, HelpQuestion o2) {
		// Compares ids as text, so "10" sorts before "9". Both ids must be non-null, because
		// compareTo is called on them.
		return o1.getId().compareTo(o2.getId());
	}
}
