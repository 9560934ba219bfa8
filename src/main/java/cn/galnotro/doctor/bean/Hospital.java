/*
 * Serializable bean with a hospital id and name and no logic; being Serializable lets it travel in
 * Intent extras.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;

/**
 * 医院
 */
public class Hospital implements Serializable {

	private String id;
	private String hospitalName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
}
