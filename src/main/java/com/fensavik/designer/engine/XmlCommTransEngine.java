/*
 * Turns every .csv file in the data directory into an XmlConfMap model, then generates output from
 * it with a separately configured engine instance. The top model is first rendered to a transform
 * XML. modelCheck then walks the model and every nested map that carries a "code", writing a Java
 * class, a form XML and form-message properties for each. The template paths and output
 * directories live in instance fields that main fills through the setters before any generator
 * runs. Templates receive the engine itself under "engine", and the current model or its fields
 * under "map".
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.model.XmlConfMap;
import com.fensavik.designer.util.DesignerTools;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class XmlCommTransEngine extends MiniVelocityEngine {
	private static final Logger logger = Logger.getLogger(XmlCommTransEngine.class);
	
	/**
	 * Each template field is paired with an output directory field. The generators concatenate
	 * directory and file name directly, so the directories are expected to end with a separator.
	 */
	private String xmlTemplate;
	private String transformDir;
	
	private String javaTemplate;
	private String javaDir;
	
	private String formTemplate;
	private String formDir;
	
	private String formMsgTemplate;
	private String formMsgDir;
	
	/**Transform Object/XML离线生成器*/
	public static void main(String[] args) throws Exception {
		String ruleDir = getDir("ruleDir");//验证规则文件的目录地址
		String appcodeDir = getDir("appcodeDir");//标准数据文件的目录地址
		String xmlTemplate = getSysProperty("xmlTemplate");
		String transformDir = getDir("transformDir");
		String javaTemplate=getSysProperty("javaTemplate");
		String javaDir=getDir("javaDir");
		String formTemplate = getSysProperty("formTemplate");
		String formDir = getDir("formDir");
		String formMsgTemplate = getSysProperty("formMsgTemplate");
		String formMsgDir = getDir("formMsgDir");
		
		File fileDir = new File(getDir("dataDir"));
		// File.list() returns null when dataDir is not a readable directory, in which case nothing
		// is generated.
		String[] files = fileDir.list();
		if(files != null) {
	        for(int i=0; i<files.length; i++){
	            if(files[i].endsWith(".csv")){
	            	XmlConfMap model = new XmlConfMap(getDir("dataDir") + files[i], ruleDir, appcodeDir);
	            	// A fresh engine is created per file because the Java and transform output
	            	// directories depend on that file's sort code.
	            	XmlCommTransEngine engine = new XmlCommTransEngine();
	            	engine.setFormDir(formDir);
	            	engine.setFormMsgDir(formMsgDir);
	            	// Output is split into per-sort subdirectories named by the lower-cased sort
	            	// code, appended to the dirs that getDir ends with '/'.
	            	engine.setJavaDir(javaDir + model.getSortCode().toLowerCase() +"/");
	            	engine.setTransformDir(transformDir + model.getSortCode().toLowerCase() + "/");
	            	engine.setFormTemplate(formTemplate);
	            	engine.setJavaTemplate(javaTemplate);
	            	engine.setXmlTemplate(xmlTemplate);
	            	engine.setFormMsgTemplate(formMsgTemplate);
	            	// The transform XML is produced once for the top model. modelCheck then
	            	// handles the top model and its nested coded maps.
	            	engine.xmlGenerator(model);
	            	engine.modelCheck(model);
	            }
	        }
		}
	}

	/**
	 * Builds the flat field list that the form templates expect. Only nested maps whose 数据类型 is
	 * not list, map or include are kept, and entries that are not maps, such as code and name, are
	 * skipped. Every nested map must carry a 数据类型 value for the equals calls to work.
	 */
	private CodeInfo map2CodeInfo(Map model) {
		CodeInfo codeinfo = new CodeInfo();
		codeinfo.setCode((String)model.get("code"));
		codeinfo.setName((String)model.get("name"));
		Iterator it = model.entrySet().iterator();  
		while (it.hasNext()) {  
			Map.Entry entry = (Map.Entry) it.next();
			Object obj = entry.getValue();
			if(obj instanceof Map) {
				Map map = (Map) obj;
				String dataType = (String)map.get("数据类型");
				if(!dataType.equals("list") && !dataType.equals("map") && !dataType.equals("include")) {
					codeinfo.getList().add(map);
				}
			}
		}
		return codeinfo;
	}
	
	public boolean formGenerator(Map model){
		CodeInfo codeinfo = map2CodeInfo(model);
		// 初始化velocity模板
		File file = new File(formTemplate);
		if(!file.exists()) {
			logger.error("[ " + formTemplate + " ] 不存在!");
			return false;
		}
		else {
			Map map = obj2Map(codeinfo);
			if (logger.isDebugEnabled()) {
				logger.debug("VelocityContext - " + map.toString());
			}
			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
	
			// 生成文件
			try {
				// The file name comes from DesignerTools.toLower applied to the code, with
				// "Form.xml" appended.
				String fileName = DesignerTools.toLower(codeinfo.getCode());
				
				String value = encode(ctx,formTemplate);
				// The return value reports whether a form file was written. Output without
				// "<field" past index zero writes nothing and returns false.
				if(value.indexOf("<field") > 0) {
					writefile(value,formDir + fileName + "Form.xml");
					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				logger.error("生成文件错误:", e);
				return false;
			}
		}
	}
	
	public void formMsgGenerator(Map model){
		CodeInfo codeinfo = map2CodeInfo(model);
		// 初始化velocity模板
		File file = new File(formMsgTemplate);
		if(!file.exists()) {
			logger.error("[ " + formMsgTemplate + " ] 不存在!");
		}
		else {
			Map map = obj2Map(codeinfo);
			if (logger.isDebugEnabled()) {
				logger.debug("VelocityContext - " + map.toString());
			}
			VelocityContext ctx = new VelocityContext();
			ctx.put("map", map);
	
			// 生成文件
			try {
				// The "Form" suffix is shared by the two properties file names and by the flag key
				// appended below.
				String fileName = DesignerTools.toLower(codeinfo.getCode())+"Form";
				String fileName1 = "resources_" + fileName + "_validator_zh_CN.properties";
				String fileName2 = "resources_" + fileName + "_validator.properties";
				
				String context = encode(ctx,formMsgTemplate);
				// Non-blank output gets "<name>Form = true" appended directly after the rendered
				// text. Blank output is replaced entirely by "<name>Form = false". Both locale
				// files always receive the same content.
				if(context.trim().length() > 0) {
					context = context + fileName+" = true";
					writefile(context,formMsgDir + fileName1);
					writefile(context,formMsgDir + fileName2);
				}
				else {
					context = fileName+" = false";
					writefile(context,formMsgDir + fileName1);
					writefile(context,formMsgDir + fileName2);
				}
			} catch (Exception e) {
				logger.error("生成文件错误:", e);
			}
		}
	}
	
	/**
	 * Re-keys every nested map of the model by its 序号 value, keeping first-insertion order. Two
	 * maps with the same 序号 leave the later map in the earlier position. The result is rendered
	 * through xmlTemplate and returned instead of being written to a file.
	 */
	public String xmlEncode(Map model) {
		Map items = new LinkedHashMap();
    	Iterator it = model.entrySet().iterator();  
    	while (it.hasNext()) {  
    	    Map.Entry entry = (Map.Entry) it.next();
    	    Object obj = entry.getValue();
    	    if(obj instanceof Map) {
    	    	Map tmp = (Map) obj;
        		items.put(tmp.get("序号"), obj);
    	    }
    	}
    	VelocityContext ctx = new VelocityContext() ;
		ctx.put("code", model.get("code"));
		ctx.put("name", model.get("name"));
		ctx.put("map", items);
		ctx.put("engine", this);
	    return encode(ctx, xmlTemplate);
	}
	
	@SuppressWarnings("unchecked")
	public void modelCheck(Map model){
		if(model.get("code") != null){
			javaGenerator(model);	//Model Velocity
			formGenerator(model);
			formMsgGenerator(model);
			Iterator it = model.entrySet().iterator();
			while (it.hasNext()) {  
				Map.Entry entry = (Map.Entry) it.next();
				Object obj = entry.getValue();
				if(obj instanceof Map) {
					Map map = (Map)obj;
					if(map.get("code") != null) {
						modelCheck(map);
					}
				}
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public void javaGenerator(Map model) {
		VelocityContext ctx=new VelocityContext();
		Map map = new LinkedHashMap();
		map.put("code", model.get("code"));
		map.put("name", model.get("name"));
		map.put("sortCode", model.get("sortCode"));
		map.put("sortName", model.get("sortName"));
		Iterator it = model.entrySet().iterator();  
		while (it.hasNext()) {  
			Map.Entry entry = (Map.Entry) it.next();
			Object obj = entry.getValue();
			if(obj instanceof Map) {
				map.put(entry.getKey(), obj);
			}
		}
		ctx.put("map", map);
		ctx.put("engine", this);
		try {
			writefile(encode(ctx, javaTemplate),javaDir
					+ DesignerTools.getClassName(model.get("code").toString()) + ".java");
		} catch (Exception e) {
			logger.error("生成文件错误:", e);
		}
	}

	
	@SuppressWarnings("unchecked")
	public void xmlGenerator(Map model){
		if (logger.isDebugEnabled()) {
			logger.debug("VelocityContext - " + model.toString());
		}
		
		// 初始化velocity模板
		VelocityContext ctx = new VelocityContext();
		ctx.put("map", model);
		ctx.put("engine", this);
		// 生成文件
		try {
		    writefile(encode(ctx, xmlTemplate),transformDir + model.get("code").toString().toUpperCase() + ".xml");
		} catch (Exception e) {
			logger.error("生成文件错误:", e);
		}
	}

	public String getXmlTemplate() {
		return xmlTemplate;
	}

	public void setXmlTemplate(String xmlTemplate) {
		this.xmlTemplate = xmlTemplate;
	}

	public String getTransformDir() {
		return transformDir;
	}

	public void setTransformDir(String transformDir) {
		this.transformDir = transformDir;
	}

	public String getJavaTemplate() {
		return javaTemplate;
	}

	public void setJavaTemplate(String javaTemplate) {
		this.javaTemplate = javaTemplate;
	}

	public String getJavaDir() {
		return javaDir;
	}

	public void setJavaDir(String javaDir) {
		this.javaDir = javaDir;
	}

	public String getFormTemplate() {
		return formTemplate;
	}

	public void setFormTemplate(String formTemplate) {
		this.formTemplate = formTemplate;
	}

	public String getFormDir() {
		return formDir;
	}

	public void setFormDir(String formDir) {
		this.formDir = formDir;
	}

	public String getFormMsgTemplate() {
		return formMsgTemplate;
	}

	public void setFormMsgTemplate(String formMsgTemplate) {
		this.formMsgTemplate = formMsgTemplate;
	}

	public String getFormMsgDir() {
		return formMsgDir;
	}

	public void setFormMsgDir(String formMsgDir) {
		this.formMsgDir = formMsgDir;
	}

}
