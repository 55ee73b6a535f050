/*
 * Fills in each field row of the designer data before generating validation forms from it. The
 * validation rule table and the standard-data table are loaded once. Then, for each CodeInfo found
 * in the data directory, every row map has its rule name looked up for a regex and a message, and
 * its standard-data ID looked up for a name. Entries that cannot be resolved are nulled out. The
 * enriched CodeInfo is then rendered through the form template and the form-message template, and
 * both are written to disk.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.util.DesignerTools;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class ValidateFormEngine extends MiniVelocityEngine {
	private static final Logger logger = Logger.getLogger(ValidateFormEngine.class);
	
	/**
	 * Keys looked up through getDir or getSysProperty, naming the directories and template paths
	 * that this generator uses.
	 */
	private static final String DATADIR = "dataDir";
	private static final String RULEDIR = "ruleDir";
	private static final String APPCODEDIR = "appcodeDir";
	private static final String FORMDIR = "formDir";
	private static final String FORMTEMPLATE = "formTemplate";
	private static final String FORMMSGDIR = "formMsgDir";
	private static final String FORMMSGTEMPLATE = "formMsgTemplate";
	
	/**验证表单生成器,生成表单xml及其资源属性文件*/
	public static void main(String[] args) throws Exception {
		// Each value is cast to a Map holding at least the regex key and the message key read
		// below, indexed by the trimmed rule name.
		Map globalRuleMap = getRuleMap(getDir(RULEDIR));		//取出验证规则对应关系
		Map appcodeMap = getAppCodeMap(getDir(APPCODEDIR));		//取出标准数据ID和名称的对应关系
		List<CodeInfo> list = findDesigner(getDir(DATADIR));

		for(int i=0;i<list.size();i++) {
			CodeInfo info = list.get(i);
			
			List cList = info.getList();
			for(int j=0;j<cList.size();j++){
				// Rows are changed in place, so the later formGenerator and formMsgGenerator calls
				// on the same info see the added keys.
				Map newMap = (Map)cList.get(j);

				// 验证规则 的对应
				String rule = (String)newMap.get("验证规则");
				if(DesignerTools.isNotNullAndBlank(rule)) {
					// The lookup uses the trimmed value, so a cell of " email " matches a rule
					// registered as "email".
					Map ruleMap = (Map)globalRuleMap.get(rule.trim());
					if(ruleMap != null) {
						newMap.put("正则表达式", ruleMap.get("正则表达式"));
						newMap.put("提示信息", ruleMap.get("提示信息"));
						logger.error(newMap);
					}
					else {
						logger.error("[ " + info.getCode() + " ]的验证规则:[ "+ rule + " ]不存在,验证规则录入错误,被生成忽略!");
						// The key is kept but set to null, so the row reaches the templates with
						// no rule name and no regex or message.
						newMap.put("验证规则", null);
					}
				}
				
				// 标准数据ID-标准数据名称 的对应
				String appcode = (String)newMap.get("标准数据ID");
				if(DesignerTools.isNotNullAndBlank(appcode)) {
					String name = (String)appcodeMap.get(appcode.trim());
					// A name that is null or blank counts as an unknown ID, the same as a missing
					// entry.
					if(DesignerTools.isNotNullAndBlank(name)) {
						newMap.put("标准数据名称", name);
					}
					else {
						logger.error("标准数据ID:[ " + appcode + " ]不存在,标准数据ID录入错误,被生成忽略!");
						newMap.put("标准数据ID", null);
					}
				}
			}

			/*------------------------- 开始生成表单 -------------------------*/
			formGenerator(info);
			// 生成表单对应的资源属性 
			String fileName1 = getDir(FORMMSGDIR) + "resources_" + info.getCode() + "_validator.properties";
			String fileName2 = getDir(FORMMSGDIR) + "resources_" + info.getCode() + "_validator_zh_CN.properties";
			formMsgGenerator(info,fileName1);
			formMsgGenerator(info,fileName2);
		}
	}
	
	/**
	 * Renders one form XML named after the CodeInfo code. A missing template is only logged, and
	 * render or write failures are logged and not rethrown, so the main loop continues with the
	 * next CodeInfo.
	 */
	public static void formGenerator(CodeInfo codeinfo){
		// 初始化velocity模板
		String formTemplate = getSysProperty(FORMTEMPLATE);
		File file = new File(formTemplate);
		if(!file.exists()) {
			logger.error("[ " + formTemplate + " ] 不存在!");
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
				String value = encode(ctx,formTemplate);
				// A file is written only when "<field" appears at an index above zero. Output with
				// no field elements produces no XML file at all.
				if(value.indexOf("<field") > 0) {
					writefile(value,getDir(FORMDIR) + codeinfo.getCode() + ".xml");
				}
			} catch (Exception e) {
				logger.error("生成文件错误:", e);
			}
		}
	}
	
	/**
	 * Unlike formGenerator, this writes whatever the template yields, even when that output is
	 * empty, to the path the caller supplies.
	 */
	public static void formMsgGenerator(CodeInfo codeinfo, String createFileName){
		// 初始化velocity模板
		String formMsgTemplate = getSysProperty(FORMMSGTEMPLATE);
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
				String value = encode(ctx,formMsgTemplate);
				writefile(value, createFileName);
			} catch (Exception e) {
				logger.error("生成文件错误:", e);
			}
		}
	}
	
}
