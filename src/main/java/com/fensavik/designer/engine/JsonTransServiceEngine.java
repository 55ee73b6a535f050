/*
 * Reads communication design entries with findCommDesigner and renders Velocity templates for
 * them. Each entry gets one XML context file, and the whole list gets one Feign interface. Each
 * unique trade code found in the entries' message-body folders gets a base model, a client class,
 * an adapter util and a test. The fields hold template paths and output folders: their defaults
 * are built from project, and main replaces them with system property values before any
 * generation. getModelList and getClientList turn entries into per-trade maps, which the per-map
 * generators receive as the template variable "map".
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.model.CommCodeInfo;
import com.fensavik.designer.util.DesignerTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

/**
 * 生成json模板代码的引擎
 */
public class JsonTransServiceEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(JsonTransServiceEngine.class);

	/**
	 * Field initializers run top to bottom, so every default path below is built from this value
	 * when the object is created. No setter changes project, so each setter replaces a whole path.
	 */
	private String project = "E:\\dev\\info\\service";
	private String dataDir = project + "/系统设计/通信设计/通讯接口/";
	private String xmlDir = project + "/clientcfg/";
	private String xmlTemplate = project + "/系统设计/通信设计/通讯接口/build/xmlTemplate.vm";

	private String modelDir = project + "/generated/";
	private String modelTemplate = project + "/系统设计/通信设计/通讯接口/build/modelTemplate.vm";
	private String clientTemplate = project + "/系统设计/通信设计/通讯接口/build/clientTemplate.vm";
	private String testDir = project + "/commtest/";
	private String utilTemplate = project + "/系统设计/通信设计/通讯接口/build/utilTemplate.vm";
	private String testTemplate = project + "/系统设计/通信设计/通讯接口/build/testTemplate.vm";

	private String serviceName = "Service";

	/**
	 * Java runs all field initializers, including feignDir's below, before this body, so project
	 * is already set when feignTemplate is built here.
	 */
	public JsonTransServiceEngine() {
		// feignTemplate has no initializer; its default is set here from project.
		this.feignTemplate = project + "/系统设计/通信设计/通讯接口/build/feignTemplate.vm";
	}

	private String feignTemplate;
	private String feignDir = project + "/feign";

	/**
	 * Every setter call overwrites the project-based default with the property value. Each
	 * generator catches its own write errors, but getModelList and getClientList declare
	 * Exception, so a malformed entry there ends the run before the later steps.
	 */
	public static void main(String[] args) throws Exception {
		JsonTransServiceEngine engine = new JsonTransServiceEngine();

		engine.setDataDir(MiniVelocityEngine.getDir("dataDir"));

		engine.setXmlDir(MiniVelocityEngine.getSysProperty("xmlDir"));
		engine.setXmlTemplate(MiniVelocityEngine.getSysProperty("xmlTemplate"));

		engine.setModelDir(MiniVelocityEngine.getDir("modelDir"));
		engine.setModelTemplate(MiniVelocityEngine.getSysProperty("modelTemplate"));
		engine.setClientTemplate(MiniVelocityEngine.getSysProperty("clientTemplate"));
		engine.setTestDir(MiniVelocityEngine.getDir("testDir"));
		engine.setUtilTemplate(MiniVelocityEngine.getSysProperty("utilTemplate"));
		engine.setTestTemplate(MiniVelocityEngine.getSysProperty("testTemplate"));

		engine.setServiceName(MiniVelocityEngine.getSysProperty("serviceName"));
		engine.setFeignTemplate(MiniVelocityEngine.getSysProperty("feignTemplate"));
		engine.setFeignDir(MiniVelocityEngine.getSysProperty("feignDir"));

		List<CommCodeInfo> list = MiniVelocityEngine.findCommDesigner(engine.getDataDir());

		engine.xmlGenerator(list);

		// feign
		engine.feignGenerator(list);

		// One map per trade code: a trade listed under several entries appears once, with the
		// first entry's values.
		List modelList = engine.getModelList(list);
		for (int i = 0; i < modelList.size(); i++) {
			Map<String, String> map = (Map) modelList.get(i);
			engine.modelGenerator(map);
		}

		List clientList = engine.getClientList(list);
		for (int i = 0; i < clientList.size(); i++) {
			Map<String, String> map = (Map) clientList.get(i);
			engine.clientGenerator(map);
		}

		// This pass runs after all clients are written. The util path depends only on "apater", so
		// every trade of one adapter maps to the same util file, and only the first call creates
		// it.
		for (int i = 0; i < clientList.size(); i++) {
			Map<String, String> map = (Map) clientList.get(i);
			engine.utilGenerator(map);
			engine.testGenerator(map);
		}
	}

	/**
	 * Writes a test class per trade, but only when the target file is absent, so edited tests
	 * survive reruns. A missing template is logged and skipped, and write errors are logged, not
	 * thrown, so main goes on.
	 */
	public void testGenerator(Map<String, String> map) {

		File file = new File(testTemplate);
		if (!file.exists()) {
			logger.error("[ " + testTemplate + " ] 不存在!");
			return;
		}
		logger.error("生成测试工具类代码:" + map);

		VelocityContext ctx = new VelocityContext();
		ctx.put("map", map);

		try {
			// Path example: apater "ABC" and trade code "t01" give
			// testDir/com/fensavik/comm/abc/T01Test.java.
			String testFile = testDir + "/com/fensavik/comm/" + map.get("apater").toLowerCase() + "/" + map.get("交易编码").toUpperCase() + "Test.java";
			File outFile = new File(testFile);
			if (!outFile.exists()) {// 只有测试文件不存在时才生成,避免重写

				MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, testTemplate), testFile);
			}
		} catch (Exception e) {
			logger.error("生成model文件错误:", e);
		}
	}

	/**
	 * 生成模板工具类文件
	 * 
	 * @param map
	 */
	public void utilGenerator(Map<String, String> map) {

		File file = new File(utilTemplate);
		if (!file.exists()) {
			logger.error("[ " + utilTemplate + " ] 不存在!");
			return;
		}
		logger.error("生成适配器工具类代码:" + map);

		VelocityContext ctx = new VelocityContext();
		ctx.put("map", map);

		try {
			// File name is DesignerTools.capName of the lowercased "apater" followed by Util.java,
			// placed in the same package folder as the tests.
			String utilFile = testDir + "/com/fensavik/comm/" + map.get("apater").toLowerCase() + "/" + DesignerTools.capName(map.get("apater").toLowerCase()) + "Util.java";
			File outFile = new File(utilFile);
			if (!outFile.exists()) {// 只有工具类文件不存在时才生成,避免重写
				MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, utilTemplate), utilFile);
			}
		} catch (Exception e) {
			logger.error("生成model文件错误:", e);
		}
	}

	/**
	 * 生成客户端通讯类文件
	 * 
	 * @param map
	 */
	public void clientGenerator(Map<String, String> map) {

		File file = new File(clientTemplate);
		if (!file.exists()) {
			logger.error("[ " + clientTemplate + " ] 不存在!");
			return;
		}
		logger.error("生成客户端通讯数据:" + map);

		VelocityContext ctx = new VelocityContext();
		ctx.put("map", map);

		try {
			// Path example: "apater" " ABC" after trim in getClientList and "交易编码" "t01" give
			// modelDir/com/fensavik/generate/comm/abc/T01Client.java.
			String clientFile = modelDir + "/com/fensavik/generate/comm/" + map.get("apater").toLowerCase() + "/" + map.get("交易编码").toUpperCase() + "Client.java";

			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, clientTemplate), clientFile);
		} catch (Exception e) {
			logger.error("生成model文件错误:", e);
		}
	}

	/**
	 * 生成模板交易基类文件
	 * 
	 * @param map
	 */
	public void modelGenerator(Map<String, String> map) {

		File file = new File(modelTemplate);
		if (!file.exists()) {
			logger.error("[ " + modelTemplate + " ] 不存在!");
			return;
		}

		VelocityContext ctx = new VelocityContext();
		ctx.put("map", map);

		try {
			// Folder comes from "code", already lowercased with underscores removed by
			// getModelList, so "code" "paycore" and "交易编码" "t01" give
			// .../business/paycore/model/T01BaseModel.java. The file is rewritten on every run.
			String modelFile = modelDir + "/com/fensavik/generate/business/" + map.get("code") + "/model/" + map.get("交易编码").toUpperCase() + "BaseModel.java";

			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, modelTemplate), modelFile);
		} catch (Exception e) {
			logger.error("生成model文件错误:", e);
		}
	}

	/**
	 * 生成xml适配器文件
	 * 
	 * @param list
	 */
	public void xmlGenerator(List<CommCodeInfo> list) {

		File file = new File(xmlTemplate);
		if (!file.exists()) {
			logger.error("[ " + xmlTemplate + " ] 不存在!");
			return;
		}
		logger.error("--->" + list);
		// One output file per entry: the template gets a "list" holding only this entry's map, so
		// a template loop over list renders just that entry.
		for (int i = 0; i < list.size(); i++) {

			VelocityContext ctx = new VelocityContext();
			List<Map> mapList = new ArrayList<Map>();

			Map map = obj2Map(list.get(i));
			mapList.add(map);

			ctx.put("list", mapList);

			// Two entries with the same "code" value write to the same XML path.
			String clientName = (String) map.get("code");
			try {
				MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, xmlTemplate), xmlDir + "/applicationContext-comm-" + clientName + ".xml");
			} catch (Exception e) {
				logger.error("生成xml错误:", e);
			}
		}
	}

	/**
	 * 生成feign文件
	 * 
	 * @param list
	 */
	public void feignGenerator(List<CommCodeInfo> list) {
		File file = new File(feignTemplate);
		if (!file.exists()) {
			logger.error("[ " + feignTemplate + " ] 不存在!");
			return;
		}
		logger.error("--->" + list);
		VelocityContext ctx = new VelocityContext();

		// A null serviceName is stored back as "", which gives fileName "" and the output
		// IFeign.java.
		if (serviceName == null)
			serviceName = "";
		// Example: "order-service.api" keeps letters, digits and dots, giving "orderservice.api".
		// The parts are then capitalized and joined into "OrderserviceApi", so the output is
		// IFeignOrderserviceApi.java.
		String oriFileName = serviceName.replaceAll("[^0-9a-zA-Z.]", "");
		String fileName = "";
		if (oriFileName.contains(".")) {
			String[] strings = StringUtils.split(oriFileName, ".");
			if (strings != null) {
				for (String s : strings) {
					fileName += StringUtils.capitalize(s);
				}
			}
		}
		// Fallback for names without a dot, such as the default "Service", which stays "Service".
		if (fileName.isEmpty())
			fileName = StringUtils.capitalize(oriFileName);

		Map map = new HashMap();
		map.put("serviceName", serviceName);
		map.put("fileName", fileName);

		ctx.put("map", map);

		try {
			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, feignTemplate), feignDir + "/com/fensavik/feign/IFeign" + fileName + ".java");
		} catch (Exception e) {
			logger.error("生成xml错误:", e);
		}

	}

	/**
	 * Each entry's map must hold Maps under "headname" and "transDir" with a "设置值" value;
	 * otherwise a NullPointerException or ClassCastException leaves the method. limitMap spans all
	 * entries, so the first entry that lists a trade code decides its "head", "code" and "name".
	 */
	public List getModelList(List<CommCodeInfo> list) throws Exception {

		List transList = new ArrayList();
		Map limitMap = new HashMap();// 此map用于防止加入重复的交易

		for (int i = 0; i < list.size(); i++) {
			CommCodeInfo info = list.get(i);

			String transHead = (String) ((Map) info.getMap().get("headname")).get("设置值");
			String transDir = (String) ((Map) info.getMap().get("transDir")).get("设置值");
			CodeInfo sortInfo = getCodeInfo(transDir);

			// 寻找报文
			String dirPath = dataDir;
			// The slash keeps the relative "../" segment separate when dataDir has no trailing
			// slash.
			if (!dirPath.endsWith("/")) {
				dirPath += "/";
			}
			dirPath += "../通讯报文/" + transDir + "/报文体/";

			List<CodeInfo> bodyList = MiniVelocityEngine.findDesigner(dirPath);
			for (int j = 0; j < bodyList.size(); j++) {
				CodeInfo child = bodyList.get(j);

				String childCode = child.getCode();
				// Each body code must contain "_": for "T01_req" the trade code is "T01". Without
				// one, indexOf gives -1 and substring throws StringIndexOutOfBoundsException,
				// ending the whole run.
				int m = childCode.indexOf("_");
				childCode = childCode.substring(0, m).trim();

				// 防止重复加入交易
				if (limitMap.get(childCode) == null) {
					limitMap.put(childCode, "");

					Map childMap = new HashMap();

					childMap.put("交易编码", childCode);
					childMap.put("交易名称", child.getName());
					childMap.put("head", transHead);

					// Example: sort code "Pay_Core" becomes "paycore", the package folder
					// modelGenerator uses.
					childMap.put("code", sortInfo.getCode().replace("_", "").toLowerCase().trim());
					childMap.put("name", sortInfo.getName());

					transList.add(childMap);
				}

			}

		}

		return transList;
	}

	/**
	 * Same walk and deduplication as getModelList, plus "apater" from the entry's trimmed code. A
	 * trade shared by two entries keeps only the first entry's adapter, so its client and test go
	 * under that adapter's folder.
	 */
	public List getClientList(List<CommCodeInfo> list) throws Exception {

		List transList = new ArrayList();
		Map limitMap = new HashMap();// 此map用于防止加入重复的交易

		for (int i = 0; i < list.size(); i++) {
			CommCodeInfo info = list.get(i);

			String transHead = (String) ((Map) info.getMap().get("headname")).get("设置值");
			String transDir = (String) ((Map) info.getMap().get("transDir")).get("设置值");
			CodeInfo sortInfo = getCodeInfo(transDir);

			// 寻找报文
			String dirPath = dataDir;
			if (!dirPath.endsWith("/")) {
				dirPath += "/";
			}
			dirPath += "../通讯报文/" + transDir + "/报文体/";

			List<CodeInfo> bodyList = MiniVelocityEngine.findDesigner(dirPath);
			for (int j = 0; j < bodyList.size(); j++) {
				CodeInfo child = bodyList.get(j);

				String childCode = child.getCode();
				int m = childCode.indexOf("_");
				childCode = childCode.substring(0, m).trim();

				// 防止重复加入交易
				if (limitMap.get(childCode) == null) {
					limitMap.put(childCode, "");

					Map childMap = new HashMap();

					childMap.put("交易编码", childCode);
					childMap.put("交易名称", child.getName());
					childMap.put("head", transHead);
					// 生成文件的路径
					childMap.put("apater", info.getCode().trim());

					childMap.put("code", sortInfo.getCode().replace("_", "").toLowerCase().trim());
					childMap.put("name", sortInfo.getName());

					transList.add(childMap);
				}

			}

		}

		return transList;
	}

	public String getDataDir() {
		return dataDir;
	}

	/**
	 * getModelList and getClientList read this field on each call, so a change also moves where
	 * the message bodies are looked up.
	 */
	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getXmlDir() {
		return xmlDir;
	}

	public void setXmlDir(String xmlDir) {
		this.xmlDir = xmlDir;
	}

	public String getXmlTemplate() {
		return xmlTemplate;
	}

	public void setXmlTemplate(String xmlTemplate) {
		this.xmlTemplate = xmlTemplate;
	}

	public String getModelDir() {
		return modelDir;
	}

	public void setModelDir(String modelDir) {
		this.modelDir = modelDir;
	}

	public String getModelTemplate() {
		return modelTemplate;
	}

	public void setModelTemplate(String modelTemplate) {
		this.modelTemplate = modelTemplate;
	}

	public String getClientTemplate() {
		return clientTemplate;
	}

	public void setClientTemplate(String clientTemplate) {
		this.clientTemplate = clientTemplate;
	}

	public String getTestDir() {
		return testDir;
	}

	public void setTestDir(String testDir) {
		this.testDir = testDir;
	}

	public String getUtilTemplate() {
		return utilTemplate;
	}

	public void setUtilTemplate(String utilTemplate) {
		this.utilTemplate = utilTemplate;
	}

	public String getTestTemplate() {
		return testTemplate;
	}

	public void setTestTemplate(String testTemplate) {
		this.testTemplate = testTemplate;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getFeignTemplate() {
		return feignTemplate;
	}

	public void setFeignTemplate(String feignTemplate) {
		this.feignTemplate = feignTemplate;
	}

	public String getFeignDir() {
		return feignDir;
	}

	public void setFeignDir(String feignDir) {
		this.feignDir = feignDir;
	}
}
