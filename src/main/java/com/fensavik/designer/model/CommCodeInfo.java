/*
 * Carries one interface sheet: the code and name taken from its file name, with its rows held in a
 * raw map keyed by each row's English-name value.
 */
package com.fensavik.designer.model;

import java.util.Map;

/**
 * 通讯接口设计文件信息: 文件编码、名称及按英文名称索引的各行数据
 */
public class CommCodeInfo {

	private String code;
	private String name;
	/**
	 * Has no initial value, so it stays null until setMap is called.
	 */
	private Map map;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return "CommCodeInfo [code=" + code + ", name=" + name + ", map=" + map + "]";
	}

}
