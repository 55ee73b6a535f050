/*
 * Reads designer entries from the dataDir folder and, when at least one exists, renders only the
 * first entry's row list through the SQL template into the file named by the sqlFile property.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class MenuVelocityEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(MenuVelocityEngine.class);

	private static final String DATADIR = "dataDir";// 数据源目录
	private static final String SQLFILE = "sqlFile";// SQL文件保存路径
	private static final String SQLTEMPLATE = "sqlTemplate";// SQL模板文件

	public static void main(String[] args) throws Exception {
		List<CodeInfo> list = findDesigner(getDir(DATADIR));

		// An empty data folder produces no SQL file and no log entry.
		if (list.size() > 0) {
			CodeInfo info = list.get(0);
			sqlGenerator(info.getList());
		}
	}

	/**
	 * Template path and output file come from system properties on each call. A missing template
	 * or a write error is logged, never thrown.
	 */
	public static void sqlGenerator(List<Map<String, String>> list) {
		String sqlTemplate = getSysProperty(SQLTEMPLATE);
		File file = new File(sqlTemplate);
		if (!file.exists()) {
			logger.error("[ " + sqlTemplate + " ] 不存在!");
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("list) - " + list.toString());
		}

		VelocityContext ctx = new VelocityContext();
		ctx.put("list", list);

		try {
			String sqlFile = getSysProperty(SQLFILE);

			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, sqlTemplate), sqlFile);
		} catch (Exception e) {
			logger.error("生成枚举类错误:", e);
		}
	}
}
