/*
 * Reads designer CSV sheets and renders Velocity templates into files, as static helpers the
 * generator engines inherit. findDesigner and findCommDesigner scan a directory for .csv files,
 * take a code and name from each file name and attach the rows parsed by getCsvList or
 * getCommCsvList. getRuleMap and getAppCodeMap fold those results into lookup maps. Callers chain
 * writefile(encode(ctx, template), target), with settings read from JVM system properties through
 * getSysProperty and getDir.
 */
package com.fensavik.designer.engine;

import com.csvreader.CsvReader;
import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.model.CommCodeInfo;
import com.fensavik.designer.util.DesignerTools;
import com.fensavik.designer.util.ObjAnalysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class MiniVelocityEngine {
	
	/**
	 * 把对象值传换成MAP
	 * @param obj
	 * @return
	 */
	public static Map<?, ?> obj2Map(Object obj){
		// Delegates to ObjAnalysis with the object's runtime class; a null obj throws
		// NullPointerException here.
		return new ObjAnalysis(obj,obj.getClass()).getObjPropertyMap();
	}
	
	/**
	 * The first record is the header, and each later record becomes one map from cleaned header to
	 * cell, in column order; an empty file yields an empty list.
	 */
	public static List<Map<String, String>> getCsvList(String fileName) throws Exception{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		CsvReader r = new CsvReader(fileName,',', Charset.forName("UTF-8"));
		
		List<String> headerList = new ArrayList<String>();
		
		if(r.readRecord()){
			for (int i=0;i<r.getColumnCount();i++){
				headerList.add(r.get(i));
			}
		}		
		while(r.readRecord()){	
			Map<String, String> csvmap = new LinkedHashMap<String, String>();
			for (int i=0;i<headerList.size();i++){
				// Trims, drops one leading and one trailing double quote, then trims again, so a
				// header written as "Name" with spaces becomes Name. Columns that clean to the
				// same header share one key, and the later cell wins.
				String head = headerList.get(i).trim();
				if(head.startsWith("\"")){
					head = head.substring(1);
				}
				if(head.endsWith("\"")){
					head = head.substring(0,head.length()-1);
				}
				head = head.trim();
				csvmap.put(head,r.get(i));
			}
			list.add(csvmap);
		}
		r.close();
		return list;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getCommCsvList(String fileName) throws Exception{
		Map map = new LinkedHashMap(); 
		
		CsvReader r = new CsvReader(fileName,',', Charset.forName("UTF-8"));
		
		List<String> headerList = new ArrayList<String>();
		
		if(r.readRecord()){
			for (int i=0;i<r.getColumnCount();i++){
				headerList.add(r.get(i));
			}
		}		
		while(r.readRecord()){	
			Map<String, String> csvmap = new LinkedHashMap<String, String>();
			for (int i=0;i<headerList.size();i++){
				String head = headerList.get(i).trim();
				if(head.startsWith("\"")){
					head = head.substring(1);
				}
				if(head.endsWith("\"")){
					head = head.substring(0,head.length()-1);
				}
				head = head.trim();
				csvmap.put(head,r.get(i));
			}
			map.put(csvmap.get("英文名称"), csvmap);
		}
		r.close();
		return map;
	}
	
	/**
	 * ORD(Orders).csv gives code ORD and name Orders, from the text before the first ( and between
	 * it and the first ). With no brackets, or a ( at position 0, both become the text before the
	 * first dot: ORD.csv gives ORD twice.
	 */
	public static CodeInfo getCodeInfo(String fileName){
		CodeInfo info = new CodeInfo();
		int i = fileName.indexOf("(");
		int j = fileName.indexOf(")");
		if(i > 0 && j > 0){
			info.setCode(fileName.substring(0 , i));
			info.setName(fileName.substring(i+1, j));
		}else{
			int k = fileName.indexOf(".");
			info.setCode(fileName.substring(0 , k));
			info.setName(fileName.substring(0 , k));
		}
		return info;
	}
	
	/**
	 * Same split as getCodeInfo, but ) must sit right before a dot: ORD(Orders)x.csv falls back to
	 * ORD(Orders)x for both fields.
	 */
	public static CommCodeInfo getCommCodeInfo(String fileName){
		CommCodeInfo info = new CommCodeInfo();
		int i = fileName.indexOf("(");
		int j = fileName.indexOf(").");
		if(i > 0 && j > 0){
			info.setCode(fileName.substring(0 , i));
			info.setName(fileName.substring(i+1, j));
		}else{
			int k = fileName.indexOf(".");
			info.setCode(fileName.substring(0 , k));
			info.setName(fileName.substring(0 , k));
		}
		return info;
	}
	
	/**
	 * A missing directory makes File.list return null and yields an empty list; File.list sets no
	 * order, so results come in no fixed order.
	 */
	public static List<CodeInfo> findDesigner(String dirName) throws Exception{
		File file = new File(dirName);
		String[] files = file.list();
		List<CodeInfo> list = new ArrayList<CodeInfo>();
		if(files != null){
			for (int i=0;i<files.length;i++){
				if(files[i].endsWith(".csv")){
					CodeInfo info = getCodeInfo(files[i]);
					if(info != null){
						info.setList(getCsvList(dirName + "/" +files[i]));
						list.add(info);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Same scan as findDesigner, but each sheet is loaded as a map keyed by 英文名称.
	 */
	public static List<CommCodeInfo> findCommDesigner(String dirName) throws Exception{
		File file = new File(dirName);
		String[] files = file.list();
		List<CommCodeInfo> list = new ArrayList<CommCodeInfo>();
		if(files != null){
			for (int i=0;i<files.length;i++){
				if(files[i].endsWith(".csv")){
					CommCodeInfo info = getCommCodeInfo(files[i]);
					if(info != null){
						info.setMap(getCommCsvList(dirName + "/" +files[i]));
						list.add(info);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null when the property is unset, so callers get null rather than an exception.
	 */
	public static String getSysProperty(String key){
		String value = System.getProperty(key);
		if(value == null){
			new Exception("SysProperty [" + key + "] not Setting.");
		}
		return value;
	}
	
	public static void delFile(String fileName){
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * C:\out becomes C:/out/, so file names can be appended directly; an unset property throws
	 * NullPointerException at replace.
	 */
	public static String getDir(String key){
		String dirName = System.getProperty(key);
		dirName = dirName.replace("\\","/");
		if(!dirName.endsWith("/")){
			dirName += "/";
		}
		return dirName;
	}
	
	/**
	 * 获取规则流程名称
	 * @param ruleDir
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getRuleMap(String ruleDir) throws Exception{
		// Merges the rows of every sheet into one map keyed by 英文名称, reading each CodeInfo's rows
		// through the list entry of its property map; for a name repeated across sheets, the sheet
		// read last wins.
		List<CodeInfo> ruleList = findDesigner(ruleDir);
		Map globalRuleMap = new HashMap();
		Map tmp;
		List cList;
		Map map;
		for(int i = 0 ; i < ruleList.size();i++){
			tmp = obj2Map(ruleList.get(i));
			cList = (List)tmp.get("list");
			for(int j = 0 ; j < cList.size();j++){
				map =(Map)cList.get(j);
				globalRuleMap.put(map.get("英文名称"), cList.get(j));
			}
		}
		return globalRuleMap;
	}
	
	/**
	 * 获取应用代码名称
	 * @param appcodeDir
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getAppCodeMap(String appcodeDir) throws Exception{
		// Maps each sheet's code to its name, both from the file name: ORD(Orders).csv adds ORD to
		// Orders.
		List<CodeInfo> appcodeList = findDesigner(appcodeDir);
		Map appcodeMap = new HashMap();
		for(int i = 0 ; i < appcodeList.size();i++){
			CodeInfo info = appcodeList.get(i);
			appcodeMap.put(info.getCode(), info.getName());
		}
		return appcodeMap;
	}
		
	/**
	 * Each call builds a new engine whose file loader is rooted at the template's directory, so
	 * the template loads by bare file name in UTF-8.
	 */
	public static String encode(VelocityContext ctx, String templateFile) {
		VelocityEngine ve = new VelocityEngine();
		Properties prop = new Properties();
        File file = new File(templateFile);
        prop.setProperty("file.resource.loader.path", file.getAbsoluteFile().getParent());
        ve.init(prop);
        final Template template = ve.getTemplate(file.getName(), "UTF-8");
        StringWriter sw = new StringWriter();
        DesignerTools tools = new DesignerTools();
        // Puts tools and baseCode into the caller's context, replacing entries of those names;
        // baseCode is null if unset.
        ctx.put("tools", tools);
        String baseCode = getSysProperty("baseCode");
        ctx.put("baseCode", baseCode);
        template.merge(ctx, sw);
		return sw.toString();
	}	
	
	public static void writefile(String buffer,String fileName) throws Exception{
		
		File file = new File(fileName);
		// getAbsoluteFile gives a bare file name a parent directory to create.
		File dir = file.getAbsoluteFile().getParentFile();
		if(!dir.exists()){
			dir.mkdirs();
		}
		// An existing file is deleted first, so each write replaces its contents. The text is
		// written in UTF-8, the charset the sheets and templates are read in.
		if(file.exists()){
			file.delete();
		}
		
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			out.write(buffer.getBytes("UTF-8"));
		}finally{
			if(out != null){
				out.close();
			}
		}
	}
	
}
