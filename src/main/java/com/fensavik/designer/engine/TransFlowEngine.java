/*
 * Generates transaction-flow artifacts from designer data. main fills every path from system
 * properties, loads all CodeInfo entries under dataDir, then renders one SQL file and one XML file
 * that cover all entries. It then walks each entry's rows, copying the entry's code and name into
 * each row map, and renders two resource files per row. Depending on the row's 属性 value it also
 * renders a service class or a service-process class. Each generator checks for its template file
 * first and only logs when it is absent; rendering and write errors are logged and do not stop the
 * run.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

/**
 * <p>Desc:交易流程生成引擎</p>
 */
public class TransFlowEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(TransFlowEngine.class);
	/**
	 * The path fields start null and are filled only through the setters. main sets all of them
	 * before any generator runs; on a fresh instance a generator would pass a null path to File
	 * and fail.
	 */
	private String dataDir ; //数据目录
	private String sqlFile;	//生成SQL文件
	private String sqlTemplate; //SQLTemplate
	private String xmlFile; 	//生成XML文件
	private String xmlTemplate; 	//XMLTemplate
	private String msgDir; //资源文件目录
	private String msgTemplate; //资源文件模板
	private String serviceDir;	//服务类文件目录
	private String serviceTemplate; //服务类文件模板
	private String executeTemplate; // 服务过程模板
	
	
	public static void main(String[] args) throws Exception{
		
		TransFlowEngine engine = new TransFlowEngine();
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
		List<CodeInfo> list = MiniVelocityEngine.findDesigner(engine.getDataDir());
		
		//生成sql与xml文件
		engine.sqlGenerator(list);
		// The combined SQL and XML files are written before the row loop below puts code and name
		// into any row map.
		engine.xmlGenerator(list);
		
		//循环生成资源文件与服务类
		for(int i=0;i<list.size();i++){
			CodeInfo info = list.get(i);
			// info.getList() is treated as a list of maps, one per transaction row, and the cast
			// fails for any other element type.
			for(int j=0;j<info.getList().size();j++){
				Map map =(Map)info.getList().get(j);
				// Copying the parent's code and name into the row lets the per-row templates and
				// output paths use them; for example, serviceGenerator builds its folder from
				// "code".
				map.put("code", info.getCode());
				map.put("name", info.getName());
				engine.msgGenerator(map);
				// Each row needs a 属性 value, because a null here makes trim throw and ends main.
				// Rows with any other value still get resource files but no class.
				if(((String)map.get("属性")).trim().equals("service")){
					engine.serviceGenerator(map);
				}else if(((String)map.get("属性")).trim().equals("execute")){
					engine.executeGenerator(map);
				}
			}
			
		}
		
	}
	
	
	/**
	 * 生成service过程文件
	 * @param maps
	 */
	public void executeGenerator(Map<String,String> maps){
		// Writes to the same path as serviceGenerator, so a row produces either a service class or
		// a process class named <交易编码>Service.java, depending on its 属性 value in main.
		File cf = new File(this.executeTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.executeTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				String serviceFile = this.serviceDir+"com/fensavik/bisiness/"+maps.get("code").toLowerCase()+"/"+maps.get("交易编码").toUpperCase()+"Service.java";
				File file = new File(serviceFile);
				// An existing file is never overwritten, so hand edits to a generated class
				// survive later runs; delete the file to regenerate it.
				if(!file.exists()){
					writefile(encode(context, this.executeTemplate),serviceFile);
				}
			} catch (Exception e) {
				logger.error("生成serviceTemplate文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成service类
	 * @param maps
	 */
	public void serviceGenerator(Map<String,String> maps){
		File cf = new File(this.serviceTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.serviceTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// With code Acct and 交易编码 t01 this gives serviceDir +
				// com/fensavik/bisiness/acct/T01Service.java. The plain concatenation assumes
				// serviceDir ends with a separator.
				String serviceFile = this.serviceDir+"com/fensavik/bisiness/"+maps.get("code").toLowerCase()+"/"+maps.get("交易编码").toUpperCase()+"Service.java";
				File file = new File(serviceFile);
				if(!file.exists()){
					writefile(encode(context, this.serviceTemplate),serviceFile);
				}
			} catch (Exception e) {
				logger.error("生成serviceTemplate文件错误:",e);
			}
		
		}
	}
	
	
	
	/**
	 * 生成资源文件
	 * @param maps
	 */
	public void msgGenerator(Map<String,String> maps){
		File cf = new File(this.msgTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.msgTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {
				// Both files get the same rendered text, one with the zh_CN suffix and one as the
				// default bundle. For example, code Acct and 交易编码 T01 give
				// resources_DESIGN_Acct_T01_zh_CN.properties and
				// resources_DESIGN_Acct_T01.properties. Unlike the service files, these are
				// overwritten on every run.
				String msgFile = this.msgDir+"resources_DESIGN_"+maps.get("code")+"_"+maps.get("交易编码")+"_zh_CN.properties";
				writefile(encode(context, this.msgTemplate),msgFile);
				msgFile = this.msgDir+"resources_DESIGN_"+maps.get("code")+"_"+maps.get("交易编码")+".properties";
				writefile(encode(context, this.msgTemplate),msgFile);
			} catch (Exception e) {
				logger.error("生成资源文件错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成xml
	 * @param list
	 */
	public void xmlGenerator(List<CodeInfo> list){
		File cf = new File(this.xmlTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.xmlTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			// Each CodeInfo becomes a map via obj2Map, and the whole list reaches the template as
			// "list". One XML file thus covers all entries and is rewritten on each run.
			List<Map> mapList = new ArrayList<Map>();
			for(int i=0;i<list.size();i++){
				Map maps = obj2Map(list.get(i));
				mapList.add(maps);
			}
			logger.error("--->"+mapList);
			context.put("list", mapList);
			try {
				writefile(encode(context, this.xmlTemplate),this.xmlFile);
			} catch (Exception e) {
				logger.error("生成xml错误:",e);
			}
		
		}
	}
	
	/**
	 * 生成SQL
	 * @param list
	 */
	public void sqlGenerator(List<CodeInfo> list){
		File cf = new File(this.sqlTemplate);
		if(!cf.exists()){
			logger.error("[ "+this.sqlTemplate+" ] 不存在!");
		}else{
			VelocityContext context = new VelocityContext();
			// Same shape as xmlGenerator: one SQL file holds every entry, passed to the template
			// as "list". An empty entry list still renders the template once and writes the file.
			List<Map> mapList = new ArrayList<Map>();
			for(int i=0;i<list.size();i++){
				Map maps = obj2Map(list.get(i));
				mapList.add(maps);
			}
			logger.error("--->"+mapList);
			context.put("list", mapList);
			try {
				writefile(encode(context, this.sqlTemplate),this.sqlFile);
			} catch (Exception e) {
				logger.error("生成SQL错误:",e);
			}
		
		}
	}

	/**
	 * @return the sqlFile
	 */
	public String getSqlFile() {
		return sqlFile;
	}

	/**
	 * @param sqlFile the sqlFile to set
	 */
	public void setSqlFile(String sqlFile) {
		this.sqlFile = sqlFile;
	}

	/**
	 * @return the sqlTemplate
	 */
	public String getSqlTemplate() {
		return sqlTemplate;
	}

	/**
	 * @param sqlTemplate the sqlTemplate to set
	 */
	public void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}

	/**
	 * @return the dataDir
	 */
	public String getDataDir() {
		return dataDir;
	}

	/**
	 * @param dataDir the dataDir to set
	 */
	public void setDataDir(String dataDir) {
		// main reads dataDir back through getDataDir to locate the designer entries; the other
		// setters feed the generator methods directly.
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
