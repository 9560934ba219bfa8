/*
 * Bean holding an id and an image string, with no logic.
 */
package cn.galnotro.doctor.bean;

/**
 * 打赏/优惠图片
 */
public class Discount {

	private String id;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
