package com.fennolor.sdk.core.param;

/**
 * 配置参数，name为参数名，value为参数值
 */
public class Param {

	private String name;
	private String value;
	private boolean channelParam;

	/**
	 * @param name 参数名
	 * @param value 参数值
	 * @param channelParam 是否为渠道参数
	 */
	public Param(String name, String value, boolean channelParam) {
		this.name = name;
		this.value = value;
		this.channelParam = channelParam;
	}

	public String getStringValue() {
		return value;
	}
}
