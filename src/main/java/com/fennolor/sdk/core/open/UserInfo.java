/*
 * Holds one role's data for submitUserInfo: role id, role name, zone id and zone name, plus lv;
 * only lv and roleId have getters, the other fields have setters only.
 */
package com.fennolor.sdk.core.open;

/**
 * 游戏角色信息，随submitUserInfo上报
 */
public class UserInfo {

	private String lv;
	private String roleId;
	private String roleName;
	private int zoneId;
	private String zoneName;

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
