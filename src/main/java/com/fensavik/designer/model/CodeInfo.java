/*
 * Carries one design sheet from the reader to the templates: the code and name taken from its file
 * name, plus its rows.
 */
package com.fensavik.designer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 设计文件信息: 文件编码、名称及其各行数据
 */
public class CodeInfo {

	private String code;
	private String name;
	/**
	 * Raw list that starts empty, so it is never null unless setList is given null.
	 */
	private List list = new ArrayList();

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

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "CodeInfo [code=" + code + ", name=" + name + ", list=" + list + "]";
	}

}
