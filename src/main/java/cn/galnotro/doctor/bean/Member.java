/*
 * Serializable patient bean with id, name, mobile, image, gender code and birthday, and no logic.
 * Every field is a String, an int or a Date, so the whole object serializes without extra work.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者
 */
public class Member implements Serializable {

	private String id;
	private String name;
	private String mobile;
	private String img;
	// 0 女，其他 男
	private int gender;
	/**
	 * Null until it is set; nothing here derives an age from it.
	 */
	private Date birthday;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
}
