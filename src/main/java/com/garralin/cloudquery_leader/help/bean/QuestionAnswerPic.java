/*
 * Describes one picture attached to a question or an answer. It holds its ids and parent link, a
 * local path or the raw image bytes, a description, its question or answer role, and whether it
 * came from the camera or the album. It also holds where and in which direction it was taken, plus
 * library, group, update-time and URL fields. It is Parcelable so it can travel inside
 * HelpQuestion.pics, and it is the element type of CloudErrorEntity.pics. writeToParcel and the
 * Parcel constructor handle the same sixteen fields in one fixed order, and CREATOR connects
 * Android to that constructor.
 */
package com.garralin.cloudquery_leader.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * questionType:
 * -1 表示此图片不是问题图片
 *  0 表示这个图片是问题图片
 *  1 表示这个图片是答案图片
 *
 */
public class QuestionAnswerPic implements Parcelable{
	/**
	 * These two codes are the values meant for picType. setPicType accepts any int, and a new
	 * object has picType 0, which matches neither code.
	 */
	public static final int PICTYPE_CAMERA = 1;
	public static final int PICTYPE_ALBUM = 2;

	private String id;
	private String parentId;
	private String picPath;
	/**
	 * The whole image is copied into the parcel by writeByteArray, so the parcel grows with the
	 * size of the image.
	 */
	private byte[] picBytes;
	private String sampleDesc;
	/**
	 * -1 is the default only until setQuestionType or unparcelling replaces it.
	 */
	private int questionType = -1;
	private int picType;
	//图片的拍摄地址
	private double dLon;
	private double dLat;
	private double dAzimuth;

	private String identifierId;
	private String sourceLocalPath;
	/**
	 * Starts at -1. Field initializers run in both constructors; unparcelling then restores the
	 * written value.
	 */
	private int isAddLib = -1;
	private String groupname;
	private String updateTime;
	private String urlPath;

	/**
	 * Android looks up this static field by name to rebuild pictures. HelpQuestion's
	 * createTypedArrayList also relies on it.
	 */
	public static final Creator<QuestionAnswerPic> CREATOR = new Creator<QuestionAnswerPic>() {
		@Override
		public QuestionAnswerPic createFromParcel(Parcel in) {
			return new QuestionAnswerPic(in);
		}

		@Override
		public QuestionAnswerPic[] newArray(int size) {
			return new QuestionAnswerPic[size];
		}
	};
	
	public int getIsAddLib() {
		return isAddLib;
	}
	public void setIsAddLib(int isAddLib) {
		this.isAddLib = isAddLib;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public String getSourceLocalPath() {
		return sourceLocalPath;
	}
	public void setSourceLocalPath(String sourceLocalPath) {
		this.sourceLocalPath = sourceLocalPath;
	}
	public String getIdentifierId() {
		return identifierId;
	}
	public void setIdentifierId(String identifierId) {
		this.identifierId = identifierId;
	}

	public QuestionAnswerPic() {
		super();
	}
	/**
	 * Restores every field, in the order writeToParcel wrote them.
	 */
	protected QuestionAnswerPic(Parcel in) {
		id = in.readString();
		parentId = in.readString();
		picPath = in.readString();
		// createByteArray returns null when writeByteArray was given null, so a picture with no
		// bytes stays byte-less after the round trip.
		picBytes = in.createByteArray();
		sampleDesc = in.readString();
		questionType = in.readInt();
		picType = in.readInt();
		dLon = in.readDouble();
		dLat = in.readDouble();
		dAzimuth = in.readDouble();
		identifierId = in.readString();
		sourceLocalPath = in.readString();
		isAddLib = in.readInt();
		groupname = in.readString();
		updateTime = in.readString();
		urlPath = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public double getAzimuth() {
		return dAzimuth;
	}
	public String getId() {
		return id;
	}
	public double getLat() {
		return dLat;
	}
	public double getLon() {
		return dLon;
	}
	public String getParentId() {
		return parentId;
	}
	public byte[] getPicBytes() {
		return picBytes;
	}
	public String getPicPath() {
		return picPath;
	}
	public int getPicType() {
		return picType;
	}
	public int getQuestionType() {
		return questionType;
	}
	public String getSampleDesc() {
		return sampleDesc;
	}
	public void setAzimuth(double dAzimuth) {
		this.dAzimuth = dAzimuth;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLat(double dLat) {
		this.dLat = dLat;
	}
	public void setLon(double dLon) {
		this.dLon = dLon;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setPicBytes(byte[] picBytes) {
		this.picBytes = picBytes;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public void setPicType(int picType) {
		this.picType = picType;
	}
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
	public void setSampleDesc(String sampleDesc) {
		this.sampleDesc = sampleDesc;
	}
	
	/**
	 * Any new field must be written here and read in the Parcel constructor at the same position.
	 * Otherwise every value after it shifts, and the double and int reads pick up the wrong data.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(parentId);
		dest.writeString(picPath);
		dest.writeByteArray(picBytes);
		dest.writeString(sampleDesc);
		dest.writeInt(questionType);
		dest.writeInt(picType);
		dest.writeDouble(dLon);
		dest.writeDouble(dLat);
		dest.writeDouble(dAzimuth);
		dest.writeString(identifierId);
		dest.writeString(sourceLocalPath);
		dest.writeInt(isAddLib);
		dest.writeString(groupname);
		dest.writeString(updateTime);
		dest.writeString(urlPath);
	}
}
