/*
 * Renders privilege-flow artifacts from designer CSV sheets with Velocity templates whose paths
 * sit in instance fields. main fills every field from system properties, loads the sheets under
 * dataDir and calls sqlGenerator, which renders all sheets into one SQL file. xmlGenerator does
 * the same for one XML file, while msgGenerator, serviceGenerator and executeGenerator each take
 * one row map that needs code and 交易编码. Each generator first checks that its template exists and
 * logs errors instead of throwing them.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class PrivilegeFlowEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger
			.getLogger(PrivilegeFlowEngine.class);

	/**
	 * Directories come from getDir and so end in /, which the path concatenations below rely on;
	 * other settings are used as given.
	 */
	private String dataDir = null;
	private String sqlFile = null;
	private String sqlTemplate = null;

	private String xmlFile = null;
	private String xmlTemplate = null;

	private String msgDir = null;
	private String msgTemplate = null;

	private String serviceDir = null;
	private String serviceTemplate = null;
	private String executeTemplate = null;

	public static void main(String[] args) throws Exception {

		PrivilegeFlowEngine engine = new PrivilegeFlowEngine();

		engine.setDataDir(getDir("dataDir"));
		engine.setSqlFile(getSysProperty("sqlFile"));
		engine.setSqlTemplate(getSysProperty("sqlTemplate"));
		engine.setXmlFile(getSysProperty("xmlFile"));
		engine.setXmlTemplate(getSysProperty("xmlTemplate"));
		engine.setMsgDir(getDir("msgDir"));
		engine.setMsgTemplate(getSysProperty("msgTemplate"));
		engine.setServiceDir(getDir("serviceDir"));
		engine.setServiceTemplate(getSysProperty("serviceTemplate"));
		engine.setExecuteTemplate(getSysProperty("executeTemplate"));

		List<CodeInfo> list = findDesigner(engine.getDataDir());

		engine.sqlGenerator(list);

	}

	public void executeGenerator(Map<String, String> map) {
		// Writes the same ...Service.java path as serviceGenerator, and both skip an existing
		// file, so for one row whichever runs first decides the contents.
		File file = new File(executeTemplate);
		if (!file.exists()) {
			logger.error("[ " + executeTemplate + " ] 不存在!");

		} else {

			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
			try {
				// The path needs map entries code and 交易编码; a missing one throws
				// NullPointerException, which is caught and logged. For code ABC and 交易编码 t01, the
				// file is com/fensavik/bisiness/abc/T01Service.java.
				String serviceFile = serviceDir + "com/fensavik/bisiness/"
						+ map.get("code").toLowerCase() + "/"
						+ map.get("交易编码").toUpperCase() + "Service.java";
				File file1 = new File(serviceFile);
				if(!file1.exists()){
					writefile(encode(ctx, executeTemplate),serviceFile);
				}
			} catch (Exception e) {
				logger.error("生成serviceTemplate文件错误:", e);
			}
		}
	}

	/**
	 * Uses the service path scheme shown in executeGenerator; a file already there is left
	 * untouched.
	 */
	public void serviceGenerator(Map<String, String> map) {
		File file = new File(serviceTemplate);
		if (!file.exists()) {
			logger.error("[ " + serviceTemplate + " ] 不存在!");

		} else {

			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
			try {
				String serviceFile = serviceDir + "com/fensavik/bisiness/"
						+ map.get("code").toLowerCase() + "/"
						+ map.get("交易编码").toUpperCase() + "Service.java";
				File file1 = new File(serviceFile);
				if(!file1.exists()){
					writefile(encode(ctx, serviceTemplate),serviceFile);
				}
			} catch (Exception e) {
				logger.error("生成serviceTemplate文件错误:", e);
			}
		}
	}

	public void msgGenerator(Map<String, String> map) {
		File file = new File(msgTemplate);
		if (!file.exists()) {
			logger.error("[ " + msgTemplate + " ] 不存在!");

		} else {
			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
			try {
				// The template is rendered twice with the same context and each write replaces any
				// earlier file: code ABC with 交易编码 t01 gives
				// resources_DESIGN_ABC_t01_zh_CN.properties and
				// resources_DESIGN_ABC_t01.properties.
				String msgFile1 = msgDir + "resources_DESIGN_"
						+ map.get("code") + "_" + map.get("交易编码")
						+ "_zh_CN.properties";
				writefile(encode(ctx, msgTemplate), msgFile1);
				String msgFile2 = msgDir + "resources_DESIGN_"
						+ map.get("code") + "_" + map.get("交易编码")
						+ ".properties";
				writefile(encode(ctx, msgTemplate), msgFile2);
			} catch (Exception e) {
				logger.error("生成资源文件错误:", e);
			}
		}
	}

	public void xmlGenerator(List<CodeInfo> list) {
		File file = new File(xmlTemplate);
		if (!file.exists()) {
			logger.error("[ " + xmlTemplate + " ] 不存在!");

		} else {

			VelocityContext ctx = new VelocityContext();
			Map map;
			List<Map> mapList = new ArrayList<Map>();
			// Each CodeInfo becomes its property map so the template can iterate list; an empty
			// list still renders and writes xmlFile.
			for (int i = 0; i < list.size(); i++) {
				map = obj2Map(list.get(i));
				mapList.add(map);
			}
			logger.error("--->" + mapList);
			ctx.put("list", mapList);
			try {
				writefile(encode(ctx, xmlTemplate), xmlFile);
			} catch (Exception e) {
				logger.error("生成xml错误:", e);
			}
		}
	}

	public void sqlGenerator(List<CodeInfo> list) {
		File file = new File(sqlTemplate);
		if (!file.exists()) {
			logger.error("[ " + sqlTemplate + " ] 不存在!");

		} else {

			VelocityContext ctx = new VelocityContext();
			Map map;
			List<Map> mapList = new ArrayList<Map>();
			// Same conversion as xmlGenerator; all sheets land in the one sqlFile, which is
			// replaced on each run.
			for (int i = 0; i < list.size(); i++) {
				map = obj2Map(list.get(i));
				mapList.add(map);
			}
			logger.error("--->" + mapList);
			ctx.put("list", mapList);
			try {
				writefile(encode(ctx, sqlTemplate), sqlFile);
			} catch (Exception e) {
				logger.error("生成SQL错误:", e);
			}
		}
	}

	public String getSqlFile() {
		return sqlFile;
	}

	public void setSqlFile(String sqlFile) {
		this.sqlFile = sqlFile;
	}

	public String getSqlTemplate() {
		return sqlTemplate;
	}

	public void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getXmlFile() {
		return xmlFile;
	}

	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	public String getXmlTemplate() {
		return xmlTemplate;
	}

	public void setXmlTemplate(String xmlTemplate) {
		this.xmlTemplate = xmlTemplate;
	}

	public String getMsgDir() {
		return msgDir;
	}

	public void setMsgDir(String msgDir) {
		this.msgDir = msgDir;
	}

	public String getMsgTemplate() {
		return msgTemplate;
	}

	public void setMsgTemplate(String msgTemplate) {
		this.msgTemplate = msgTemplate;
	}

	public String getServiceDir() {
		return serviceDir;
	}

	public void setServiceDir(String serviceDir) {
		this.serviceDir = serviceDir;
	}

	public String getServiceTemplate() {
		return serviceTemplate;
	}

	public void setServiceTemplate(String serviceTemplate) {
		this.serviceTemplate = serviceTemplate;
	}

	public String getExecuteTemplate() {
		return executeTemplate;
	}

	public void setExecuteTemplate(String executeTemplate) {
		this.executeTemplate = executeTemplate;
	}

}
