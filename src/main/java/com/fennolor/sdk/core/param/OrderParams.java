/*
 * Carries one purchase from the game to pay as plain fields with getters and setters and no
 * checks: product id, order number, integer price, server id, role id and a JSON ext string. Unset
 * strings stay null and unset numbers stay 0.
 */
package com.fennolor.sdk.core.param;

/**
 * 游戏下单参数，由游戏填写后传给SDKBase.pay
 */
public class OrderParams {

	private String productId;
	private String orderNum;
	private int price;
	private int serverId;
	private String roleId;
	private String ext;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * 扩展信息，JSON字符串，需包含NotifyUrl
	 */
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
