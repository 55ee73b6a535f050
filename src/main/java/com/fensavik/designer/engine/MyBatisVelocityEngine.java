/*
 * Generates MyBatis beans and database transfer classes from designer CSV sheets. main loads every
 * sheet under dataDir; for each one configGenerator renders configTemplate into
 * generatorConfig.xml under baseDir and runs MyBatis Generator on it, then each row goes to
 * dbTransferGenerator. configGenerator also stores the dbTransferDir and dbTransferTemplate
 * settings in static fields that dbTransferGenerator reads, so it must run before any row is
 * processed.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.internal.DefaultShellCallback;

public class MyBatisVelocityEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(MyBatisVelocityEngine.class);

	/**
	 * System property names, reused as keys of the map the config template sees.
	 */
	private static final String BASEDIR = "baseDir";
	private static final String DATADIR = "dataDir";
	private static final String CONFIGTEMPLATE = "configTemplate";
	private static final String JAVADIR = "javaDir";
	private static final String PACKAGE = "packAge";
	// 数据库连接
	private static final String DRIVERJAR = "driverJar";
	private static final String DRIVERCLASS = "driverClass";
	private static final String CONNECTIONURL = "connectionURL";
	private static final String USERID = "userId";
	private static final String PASSWORD = "password";
	private static final String SCHEMA = "schema";
	/**
	 * Empty until configGenerator runs, then set from system properties for dbTransferGenerator.
	 */
	private static String dbTransferTemplate = "";
	private static String dbTransferDir = "";

	public static void main(String[] args) throws Exception {

		List<CodeInfo> list = findDesigner(getDir(DATADIR));

		for (int i = 0; i < list.size(); i++) {
			CodeInfo info = list.get(i);
			configGenerator(info);
			for (int j = 0; j < info.getList().size(); j++) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map) info.getList().get(j);
				// Adds the sheet's code and name to the row map in place, so the transfer template
				// sees them beside the row's columns.
				map.put("code", info.getCode());
				map.put("name", info.getName());
				dbTransferGenerator(map);
			}
		}

	}

	public static void configGenerator(CodeInfo codeinfo) {
		// 系统默认设置
		String baseDir = getDir(BASEDIR);
		String dataDir = getDir(DATADIR);
		String configTemplate = getSysProperty(CONFIGTEMPLATE);
		String javaDir = getSysProperty(JAVADIR);
		String packAge = getSysProperty(PACKAGE);
		// 数据库连接
		String driverJar = getSysProperty(DRIVERJAR);
		String driverClass = getSysProperty(DRIVERCLASS);
		String connectionURL = getSysProperty(CONNECTIONURL);
		String userId = getSysProperty(USERID);
		String password = getSysProperty(PASSWORD);
		String schema = getSysProperty(SCHEMA);

		// Assigned before the template check, so these are set even when configTemplate is
		// missing.
		dbTransferDir = getSysProperty("dbTransferDir");
		dbTransferTemplate = getSysProperty("dbTransferTemplate");

		File file = new File(configTemplate);
		if (!file.exists()) {
			logger.error("[ " + configTemplate + " ] 不存在!");
		} else {

			File fileDir = new File(javaDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			
			// The sheet's property map plus every setting becomes the template's map variable.
			Map map = obj2Map(codeinfo);
			map.put(BASEDIR, baseDir);
			map.put(DATADIR, dataDir);
			map.put(JAVADIR, javaDir);
			map.put(PACKAGE, packAge);
			map.put(DRIVERJAR, driverJar);
			map.put(DRIVERCLASS, driverClass);
			map.put(CONNECTIONURL, connectionURL);
			map.put(USERID, userId);
			map.put(PASSWORD, password);
			map.put(SCHEMA, schema);
			map.put("dbTransferDir", dbTransferDir);
			map.put("dbTransferTemplate", dbTransferTemplate);

			if (logger.isDebugEnabled()) {
				// 日志中不输出数据库密码
				Map logMap = new HashMap(map);
				logMap.put(PASSWORD, "******");
				logger.debug("VelocityContext - " + logMap.toString());
			}

			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
			try {
				// Rendering, writing and generation errors are logged, not rethrown, so main still
				// processes the sheet's rows.
				String configFile = baseDir + "generatorConfig.xml";
				writefile(encode(ctx, configTemplate), configFile);
				beanGenerator(configFile);
			} catch (Exception e) {
				logger.error("生成实体Bean错误:", e);
			}
		}
	}

	public static void beanGenerator(String configxml) throws Exception {
		List<String> warnings = new ArrayList<String>();
		// With overwrite true, DefaultShellCallback replaces Java files generated earlier instead
		// of keeping them.
		boolean overwrite = true;
		File configFile = new File(configxml);
		ConfigurationParser cp = new ConfigurationParser(warnings);
		Iterator<String> parserWarningIterator = warnings.iterator();
		while (parserWarningIterator.hasNext()) {
			String warning = parserWarningIterator.next();
			logger.warn(warning);
		}
		Configuration config = cp.parseConfiguration(configFile);
		DefaultShellCallback callback = new DefaultShellCallback(overwrite);
		MyBatisGenerator myBatisGenerator = new MyBatisGenerator(config, callback, warnings);
		// A null progress callback runs generation without progress reporting.
		myBatisGenerator.generate(null);
		Iterator<String> warningIterator = warnings.iterator();
		while (warningIterator.hasNext()) {
			String warning = warningIterator.next();
			logger.warn(warning);
		}

	}

	public static void dbTransferGenerator(Map<String, String> map) {
		if(dbTransferTemplate == null){
			logger.error("[ " + dbTransferTemplate + " ] 不存在!");
			return;
		}
		
		File file = new File(dbTransferTemplate);
		if (!file.exists()) {
			logger.error("[ " + dbTransferTemplate + " ] 不存在!");

		} else {
			logger.error("生成数据库转化数据:" + map);
			// The class name comes from the 表/试图名称 column: T_USER_INFO becomes TUserInfo, written
			// as com/fensavik/dbtransfer/TUserInfoDbTransfer.java under dbTransferDir.
			String className = underline2Camel(map.get("表/试图名称"));
			map.put("className", className);

			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
			try {
				File transferFile = new File(dbTransferDir, "com/fensavik/dbtransfer/" + className + "DbTransfer.java");
				// An existing transfer class is never replaced; delete it to regenerate.
				if(!transferFile.exists()){
					writefile(encode(ctx, dbTransferTemplate), transferFile.getPath());
				}
			} catch (Exception e) {
				logger.error("生成数据库转化文件错误:", e);
			}
		}
	}

	/**
	 * 驼峰变下划线
	 * 
	 * @param name
	 * @return
	 */
	private static String camel2Underline(String name) {
		if (name == null || name.isEmpty()) {
			return name;
		}
		StringBuilder result = new StringBuilder();
		if (name != null && name.length() > 0) {
			result.append(name.substring(0, 1).toLowerCase());
			for (int i = 1; i < name.length(); i++) {
				String s = name.substring(i, i + 1);
				if (s.equals(s.toUpperCase()) && !Character.isDigit(s.charAt(0))) {
					result.append("_");
				}
				result.append(s.toLowerCase());
			}
		}
		return result.toString();
	}

	/**
	 * 下划线变驼峰
	 * 
	 * @param name
	 * @return
	 */
	private static String underline2Camel(String name) {
		if (name == null || name.isEmpty()) {
			return name;
		}
		StringBuilder result = new StringBuilder();
		boolean isUpper = false;
		if (name != null && name.length() > 0) {
			result.append(name.substring(0, 1).toUpperCase());
			for (int i = 1; i < name.length(); i++) {
				boolean isAppend = true;
				String s = name.substring(i, i + 1);
				if (s.equals("_")) {
					isUpper = true;
					isAppend = false;
				}
				if(isAppend){
					if (isUpper) {
						result.append(s.toUpperCase());
					} else {
						result.append(s.toLowerCase());
					}
					isUpper = false;
				}
			}
		}
		return result.toString();
	}
}
