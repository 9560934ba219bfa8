/*
 * Serializable bean for one data-dictionary entry: id, code and display name, with no logic.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;

/**
 * 数据字典
 */
public class SysDict implements Serializable {

	private String id;
	private String dictCode;
	private String dictName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
}
