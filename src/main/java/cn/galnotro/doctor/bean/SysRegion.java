/*
 * Bean for a region with its own id, a parent id and a name. Unlike SysDepartment and SysDict, it
 * is not Serializable.
 */
package cn.galnotro.doctor.bean;

/**
 * 地区
 */
public class SysRegion {

	private String id;
	private String parentId;
	private String regionName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
