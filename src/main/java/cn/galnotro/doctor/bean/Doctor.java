/*
 * Carries one doctor record as a serializable bean. Each field is private and is read and written
 * only through its matching getter and setter, which do no checks, conversion or other work.
 * Department, hospital and post are held twice: once as nested objects and once as id strings.
 * Nothing here keeps the two in step. Every int field starts at -1 instead of Java's default 0, so
 * a record whose field was never set can be told apart from one set to 0.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Java serialization writes the nested contacts, dept, hospital and post objects too, so any of
 * them that is set must itself be serializable or writing a Doctor fails.
 */
public class Doctor implements Serializable{

	/**
	 * Any of these may be null. None of them is derived from, or checked against, the id strings
	 * further down.
	 */
	private Contacts contacts;
	private SysDepartment dept;
	private Hospital hospital;
	private SysDict post;
	/**
	 * Code that reads any int here must treat -1 as "unset" before comparing or computing with it.
	 */
	private int regStep = -1;

	/**
	 * birthday and birthdayStr are separate fields, and setting one does not update the other.
	 */
	private Date birthday;
	private String id;
	private String mobile;
	private String password;
	private String realName;
	/**
	 * Setting postId, hospitalId or deptId leaves the nested post, hospital or dept object
	 * untouched, so a caller that changes one must update the other as well.
	 */
	private String postId;
	private String hospitalId;
	private String deptId;
	private String pDeptId;
	private String tel;
	private String headimg;
	private String idCardImg;
	private String idCardNo;
	private String postCertImg;
	private String goodAt;
	private String practExp;
	private int status = -1;
	private Date createTime;
	private String remark;
	private String nativePlace;
    /**
     * Held as an int, so no fractional part can be stored.
     */
    private int price = -1;
    private String practCertImg;
    /**
     * Both start at -1, so code that adds or displays these must first rule out -1 rather than
     * treat it as an amount.
     */
    private int accountSurplus = -1;
    private int accountWithdraw = -1;
    private String birthdayStr;
    private int gender = -1;
    private String keys;
    private int addFriends = -1;
    private int referImgText = -1;

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public SysDepartment getDept() {
		return dept;
	}

	public void setDept(SysDepartment dept) {
		this.dept = dept;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public SysDict getPost() {
		return post;
	}

	public void setPost(SysDict post) {
		this.post = post;
	}

	public int getRegStep() {
		return regStep;
	}

	public void setRegStep(int regStep) {
		this.regStep = regStep;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getIdCardImg() {
		return idCardImg;
	}

	public void setIdCardImg(String idCardImg) {
		this.idCardImg = idCardImg;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getPostCertImg() {
		return postCertImg;
	}

	public void setPostCertImg(String postCertImg) {
		this.postCertImg = postCertImg;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getPractExp() {
		return practExp;
	}

	public void setPractExp(String practExp) {
		this.practExp = practExp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Like the other int accessors, these pass -1 through unchanged when nothing was set.
     */
    public int getAddFriends() {
		return addFriends;
	}

	public void setAddFriends(int addFriends) {
		this.addFriends = addFriends;
	}

	public int getReferImgText() {
		return referImgText;
	}

	public void setReferImgText(int referImgText) {
		this.referImgText = referImgText;
	}

	public String getPractCertImg() {
		return practCertImg;
	}

	public void setPractCertImg(String practCertImg) {
		this.practCertImg = practCertImg;
	}

    public int getAccountSurplus() {
        return accountSurplus;
    }

    public void setAccountSurplus(int accountSurplus) {
        this.accountSurplus = accountSurplus;
    }

    public int getAccountWithdraw() {
        return accountWithdraw;
    }

    public void setAccountWithdraw(int accountWithdraw) {
        this.accountWithdraw = accountWithdraw;
    }

	/**
	 * These accessor names keep the lower-case p right after get and set, and bean-based tools
	 * derive the property name from that spelling. Renaming either method changes the property
	 * name those tools see.
	 */
	public String getpDeptId() {
		return pDeptId;
	}

	public void setpDeptId(String pDeptId) {
		this.pDeptId = pDeptId;
	}

	/**
	 * This returns the string exactly as it was stored. It is never produced from, or parsed into,
	 * the birthday Date.
	 */
	public String getBirthdayStr() {
		return birthdayStr;
	}

	public void setBirthdayStr(String birthdayStr) {
		this.birthdayStr = birthdayStr;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * keys is stored as one String, and this class does not split or parse it.
	 */
	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}
}
