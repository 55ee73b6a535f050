/*
 * Generates one Java source per designer data entry. main loads every CodeInfo from the dataDir
 * directory and passes each to javaGenerator. javaGenerator renders the javaTemplate file with
 * that entry's fields plus the configured package, then writes the result under javaDir. The
 * template path, package and directories all come from system properties.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.util.DesignerTools;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class StaticVelocityEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(StaticVelocityEngine.class);
	
	private static final String DATADIR = "dataDir";
	private static final String JAVADIR = "javaDir";
	private static final String PACKAGE = "packAge";
	private static final String JAVATEMPLATE = "javaTemplate";
	
	public static void main(String[] args) throws Exception{
		
		List<CodeInfo> list = findDesigner(getDir(DATADIR));
		for(int i=0;i<list.size();i++){
			javaGenerator(list.get(i));
		}
	}
	
	/**
	 * 生成java枚举文件
	 * @param info
	 */
	public static void javaGenerator(CodeInfo info){
		
		String javaTemplate = getSysProperty(JAVATEMPLATE);
		File cf = new File(javaTemplate);
		// A missing template is only logged. No file is written, and main moves on to the next
		// entry.
		if(!cf.exists()){
			logger.error("[ "+javaTemplate+" ] 不存在!");
		}else{
			Map maps = obj2Map(info);
			String packAge = getSysProperty(PACKAGE);
			// The template sees the package under the key "packAge", so renaming PACKAGE changes
			// both the property that is read and the template variable.
			maps.put(PACKAGE, packAge);
			if(logger.isDebugEnabled()){logger.debug("VelocityContext - "+maps.toString());}
			VelocityContext context = new VelocityContext();
			context.put("map", maps);
			try {

				String javaPath = getDir(JAVADIR);
				// Output path is javaDir plus the package with dots turned into slashes, e.g.
				// package a.b and code x give .../a/b/AppGlobalVariableX.java; getDir gives javaDir
				// its trailing '/'.
				writefile(encode(context, javaTemplate),javaPath+packAge.replace(".", "/")+"/AppGlobalVariable"+DesignerTools.capName(info.getCode())+".java");
			} catch (Exception e) {
				logger.error("生成枚举类错误:",e);
			}
		
		}
	}
	
	
}
