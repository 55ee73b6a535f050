/*
 * Generates communication-interface code from designer data. main replaces the default path fields
 * from system properties, loads every CommCodeInfo under dataDir and renders one combined XML
 * file. getModelList and getClientList then expand each interface entry into per-transaction maps
 * by scanning a message-body folder derived from dataDir and the entry's transDir setting, keeping
 * each transaction code once. Each model map yields a base model class and each client map a
 * client class. Client maps with an apater value also yield an adapter utility and a test class.
 * Generators log and skip when their template is absent, and they log rendering or write errors
 * without stopping.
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

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

/**
 * <p>Desc:通讯接口生成引擎</p>
 */
public class TransServiceEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(TransServiceEngine.class);
	/**
	 * These absolute defaults apply only when the generators are driven without main, since main
	 * sets every field from a system property.
	 */
	private String dataDir = "D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/"; //数据目录
	private String xmlFile= "D:/workspace/com.fensavik.manager/configsrc/applicationContext-comm.xml";//生成XML文件
	private String xmlTemplate= "D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/build/xmlTemplate.vm"; 	//XMLTemplate
	private String modelDir= "D:/workspace/com.fensavik.manager/generated/";//生成实体类目录
	private String modelTemplate="D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/build/modelTemplate.vm";	//modelTemplate
	private String clientTemplate="D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/build/clientTemplate.vm";	//clientTemplate
	private String testDir = "D:/workspace/com.fensavik.manager/commtest/";//生成测试工具类
	private String utilTemplate="D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/build/utilTemplate.vm";	//utilTemplate
	private String testTemplate="D:/workspace/com.fensavik.manager/系统设计/通信设计/通讯接口/build/testTemplate.vm";	//testTemplate
	
	
	
	public static void main(String[] args) throws Exception{
		
		TransServiceEngine engine = new TransServiceEngine();
		engine.setDataDir(getDir("dataDir"));
		engine.setXmlFile(getSysProperty("xmlFile"));
		engine.setXmlTemplate(getSysProperty("xmlTemplate"));
		engine.setModelDir(getDir("modelDir"));
		engine.setModelTemplate(getSysProperty("modelTemplate"));
		engine.setClientTemplate(getSysProperty("clientTemplate"));
		engine.setTestDir(getDir("testDir"));
		engine.setUtilTemplate(getSysProperty("utilTemplate"));
		engine.setTestTemplate(getSysProperty("testTemplate"));
		
		// The list builders below read commType, transmitter, assembleName and transDir from the
		// per-setting maps that each CommCodeInfo's getMap holds.
		List<CommCodeInfo> list = MiniVelocityEngine.findCommDesigner(engine.getDataDir());
		
		//生成xml文件
		engine.xmlGenerator(list);
		//生成报文模型
		List modelList = engine.getModelList(list);
		// Models come from getModelList and clients from getClientList. The two lists are
		// deduplicated separately, so a transaction code gets at most one model class and at most
		// one client class.
		for(int i=0;i<modelList.size();i++){
			Map map =(Map)modelList.get(i);
			engine.modelGenerator(map);
		}
		
		List clientList = engine.getClientList(list);
		
		//生成客户端通讯类
		for(int i=0;i<clientList.size();i++){
			Map map =(Map)clientList.get(i);
			engine.clientGenerator(map);
		}
		//生成接口适配器工具类/测试类
		for(int i=0;i<clientList.size();i++){
			Map map =(Map)clientList.get(i);
			// Utility and test classes are generated only after all client classes have been
			// written, in a second pass over the same client maps.
			String adapter = (String)map.get("apater");
			if(adapter!=null){
				engine.utilGenerator(map);
				engine.testGenerator(map);
			}
		}
	}

	
	
	
	
	/**
	 * 生成接口适配器测试类代码
	 * @param maps
	 */
	public void testGenerator(Map<String,String> maps){
		File cf = new File(this.testTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.testTemplate+" ] 不存在!");
		}else{
			logger.error("生成测试工具类代码:"+maps);
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// For apater Bank and 交易编码 t01 this is testDir +
				// com/fensavik/comm/bank/T01Test.java. An existing test file is kept as is.
				String testFile = this.testDir+"com/fensavik/comm/"+maps.get("apater").toLowerCase()+"/"+maps.get("交易编码").toUpperCase()+"Test.java";
				File file = new File(testFile);
				if(!file.exists()){
					writefile(encode(context, this.testTemplate),testFile);
				}
			} catch (Exception e) {
				logger.error("生成model文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成接口适配器工具类代码
	 * @param maps
	 */
	public void utilGenerator(Map<String,String> maps){
		File cf = new File(this.utilTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.utilTemplate+" ] 不存在!");
		}else{
			logger.error("生成适配器工具类代码:"+maps);
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// The file name depends only on the adapter, so every client map of one adapter
				// resolves to the same file. With the exists check, only the first such map
				// renders it.
				String utilFile = this.testDir+"com/fensavik/comm/"+maps.get("apater").toLowerCase()+"/"+DesignerTools.capName(maps.get("apater").toLowerCase())+"Util.java";
				File file = new File(utilFile);
				if(!file.exists()){
					writefile(encode(context, this.utilTemplate),utilFile);
				}
			} catch (Exception e) {
				logger.error("生成model文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成客户端通讯实体
	 * @param maps
	 */
	public void clientGenerator(Map<String,String> maps){
		File cf = new File(this.clientTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.clientTemplate+" ] 不存在!");
		}else{
			logger.error("生成客户端通讯数据:"+maps);
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// Client classes are grouped by the lower-cased adapter, e.g. Bank and t01 give
				// .../comm/bank/T01Client.java, and are overwritten on every run, unlike the
				// utility and test files.
				String clientFile = this.modelDir+"com/fensavik/generate/comm/"+maps.get("apater").toLowerCase()+"/"+maps.get("交易编码").toUpperCase()+"Client.java";
					writefile(encode(context, this.clientTemplate),clientFile);
			
			} catch (Exception e) {
				logger.error("生成model文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成报文模型类
	 * @param maps
	 */
	public void modelGenerator(Map<String,String> maps){
		File cf = new File(this.modelTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.modelTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// All base models share one package folder and are named only by the upper-cased
				// 交易编码, e.g. t01 gives T01BaseModel.java. The file is overwritten on each run.
				String modelFile = this.modelDir+"com/fensavik/generate/business/system/model/"+maps.get("交易编码").toUpperCase()+"BaseModel.java";
					writefile(encode(context, this.modelTemplate),modelFile);
			
			} catch (Exception e) {
				logger.error("生成model文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成通讯数据xml文件
	 * @param list
	 */
	public void xmlGenerator(List<CommCodeInfo> list){
		File cf = new File(this.xmlTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.xmlTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			logger.error("--->"+list);
			// Each CommCodeInfo is turned into a map by obj2Map, and the template sees the result
			// as "list". One XML file is written for all entries, replacing the previous one.
			List<Map> mapList = new ArrayList<Map>();
			for(int i=0;i<list.size();i++){
				Map maps = obj2Map(list.get(i));
				mapList.add(maps);
			}
			context.put("list", mapList);
			try {
				writefile(encode(context, this.xmlTemplate),this.xmlFile);
			} catch (Exception e) {
				logger.error("生成xml错误:",e);
			}
		
		}
	}
	
	
	
	/**
	 * 获取生成model参数
	 * @return List<Map>
	 */
	public List getModelList(List<CommCodeInfo> list) throws Exception {
		List transList = new ArrayList();
		// limitMap serves as a set of transaction codes already emitted. The first entry whose
		// message bodies contain a code wins, so that entry's head, code and name are the ones
		// kept.
		Map limitMap = new HashMap();//限定指定交易代码，只生成一次
		for(int i=0;i<list.size();i++){
			CommCodeInfo info = list.get(i);
			if(info.getMap().get("commType")==null){//跳过无通讯类型的配置
				continue;
			}
			// Once commType is set, assembleName and transDir must be present with a 设置值 value, or
			// a cast or call here throws and the whole list build fails. The header keeps the text
			// after the first underscore, so X_HEAD becomes HEAD; with no underscore indexOf gives
			// -1 and the whole value is kept.
			String transHead = (String)((Map)info.getMap().get("assembleName")).get("设置值");//报文头
			int k = transHead.indexOf("_");
			transHead = transHead.substring(k+1);
			String transDir = (String)((Map)info.getMap().get("transDir")).get("设置值");
			// 根据分类获取分类标号及名称
			CodeInfo sortInfo = getCodeInfo(transDir);
			// Message bodies are read from a sibling folder of dataDir. A separator is added if
			// missing, then ../通讯报文/<transDir>/报文体/ is appended.
			String dirPath = this.dataDir;

			if(!dirPath.endsWith("/")){
				dirPath = dirPath + "/";
			}
			dirPath = dirPath + "../通讯报文/"+transDir+"/报文体/";
			List<CodeInfo> bodyList = MiniVelocityEngine.findDesigner(dirPath);
			
			for(int j=0;j<bodyList.size();j++){
				CodeInfo child = bodyList.get(j);
				String childCode = child.getCode();
				// The transaction code is the trimmed text before the first underscore, so
				// T01_query gives T01. A body code without an underscore makes m equal -1, and
				// substring then throws.
				int m = childCode.indexOf("_");
				childCode = childCode.substring(0,m).trim();
				//去除重复生成
				if(limitMap.get(childCode)==null){
					limitMap.put(childCode, "");
				}else{
					continue;
				}
				Map childMap = new HashMap();
				childMap.put("交易编码",childCode);
				childMap.put("交易名称",child.getName());
				childMap.put("head", transHead);//报文头
				// The category code drops underscores and is lower-cased for use as a path
				// segment, so Sys_Mgr becomes sysmgr.
				childMap.put("code", sortInfo.getCode().replace("_", "").toLowerCase().trim());
				childMap.put("name", sortInfo.getName());
				transList.add(childMap);
				
			}
		}
		return transList;
	}
	
	/**
	 * 获取生成client参数
	 * @return List<Map>
	 */
	public List getClientList(List<CommCodeInfo> list) throws Exception {
		List transList = new ArrayList();
		Map limitMap = new HashMap();//限定指定交易代码，只生成一次
		for(int i=0;i<list.size();i++){
			CommCodeInfo info = list.get(i);
			if(info.getMap().get("commType")==null){//跳过无通讯类型的配置
				continue;
			}
			// Client maps also need a transmitter setting; the remaining steps match getModelList.
			// This method has its own limitMap, so client deduplication does not depend on which
			// models were produced.
			if(info.getMap().get("transmitter")==null){
				continue;
			}
			String transHead = (String)((Map)info.getMap().get("assembleName")).get("设置值");//报文头
			int k = transHead.indexOf("_");
			transHead = transHead.substring(k+1);
			String transDir = (String)((Map)info.getMap().get("transDir")).get("设置值");
			// 根据分类获取分类标号及名称
			CodeInfo sortInfo = getCodeInfo(transDir);
			String dirPath = this.dataDir;

			if(!dirPath.endsWith("/")){
				dirPath = dirPath + "/";
			}
			dirPath = dirPath + "../通讯报文/"+transDir+"/报文体/";
			List<CodeInfo> bodyList = MiniVelocityEngine.findDesigner(dirPath);
			
			for(int j=0;j<bodyList.size();j++){
				CodeInfo child = bodyList.get(j);
				String childCode = child.getCode();
				int m = childCode.indexOf("_");
				childCode = childCode.substring(0,m).trim();
				//去除重复生成
				if(limitMap.get(childCode)==null){
					limitMap.put(childCode, "");
				}else{
					continue;
				}
				Map childMap = new HashMap();
				childMap.put("交易编码",childCode);
				childMap.put("交易名称",child.getName());
				childMap.put("head", transHead);//报文头
				// apater is the trimmed interface entry code. Because of the dedupe by transaction
				// code, a transaction found under two adapters is generated only for the first
				// one.
				childMap.put("apater", info.getCode().trim());//适配器
				childMap.put("code", sortInfo.getCode().replace("_", "").toLowerCase().trim());
				childMap.put("name", sortInfo.getName());
				transList.add(childMap);
				
			}
		}
		return transList;
	}
	

	public String getDataDir() {
		return dataDir;
	}

	/**
	 * dataDir is also the base of the message-body folder in both list builders, so changing it
	 * moves where transactions are found.
	 */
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

	/**
	 * testDir holds both the adapter utilities and the tests, under com/fensavik/comm/<adapter>/.
	 */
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
	
	
}
