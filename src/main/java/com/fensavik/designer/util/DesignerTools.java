package com.fensavik.designer.util;

/**
 * 生成器及模板($tools)共用的字符串工具
 */
public class DesignerTools {

	/**
	 * 不为null且去掉首尾空格后不为空
	 */
	public static boolean isNotNullAndBlank(String str) {
		// A string of only spaces counts as blank, so "  " gives false.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 首字母大写, 如 abc 变为 Abc
	 */
	public static String capName(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/**
	 * 下划线名称转驼峰, 如 sys_mgr 变为 sysMgr
	 */
	public static String camelName(String name) {
		// A null name throws here. Empty parts add nothing: sys__mgr also gives sysMgr, and _mgr
		// gives Mgr.
		String[] parts = name.split("_");
		StringBuilder result = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			result.append(capName(parts[i]));
		}
		return result.toString();
	}

	/**
	 * 模型编码转java类名, 如 req_T01 变为 ReqT01
	 */
	public static String getClassName(String code) {
		return capName(camelName(code));
	}

	/**
	 * 编码转小写, 用于表单文件名称
	 */
	public static String toLower(String code) {
		// Uses the default locale of the JVM.
		return code.toLowerCase();
	}

}
