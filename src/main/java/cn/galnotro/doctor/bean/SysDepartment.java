/*
 * Serializable bean with a department id and name and no logic.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;

/**
 * 科室
 */
public class SysDepartment implements Serializable {

	private String id;
	private String deptName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
