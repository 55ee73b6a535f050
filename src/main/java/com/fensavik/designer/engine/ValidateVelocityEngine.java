/*
 * Merges the field rows of every CodeInfo in the data directory into one combined CodeInfo. It
 * then renders that list through the JS template into the single file named by the createFile
 * property.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class ValidateVelocityEngine extends MiniVelocityEngine {
	private static final Logger logger = Logger.getLogger(ValidateVelocityEngine.class);
	
	private static final String DATADIR = "dataDir";
	private static final String CREATEFILE = "createFile";
	private static final String JSTEMPLATE = "jsTemplate";

	/**JS代码生成器*/
	public static void main(String[] args) throws Exception {
		List<CodeInfo> list = findDesigner(getDir(DATADIR));
		// This info is only filled through getList(), and no code or name is set on it. Rows from
		// all sources end up in one list in file order.
		CodeInfo info = new CodeInfo();
        for(int i=0;i<list.size();i++) {
        	CodeInfo tmp = list.get(i);
        	for(int j=0;j<tmp.getList().size();j++) {
        		info.getList().add(tmp.getList().get(j));
        	}
        }
		logger.error("[ " + info + " ] ");
		jsGenerator(info);
	}
	
	/**
	 * A missing template is logged and nothing is written. Render or write errors are logged
	 * instead of being propagated to main.
	 */
	public static void jsGenerator(CodeInfo codeinfo){
		// 初始化velocity模板
		String jsTemplate = getSysProperty(JSTEMPLATE);
		File file = new File(jsTemplate);
		if(!file.exists()) {
			logger.error("[ " + jsTemplate + " ] 不存在!");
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
				String value = encode(ctx,jsTemplate);
				// The output path comes straight from the createFile property, so each run
				// overwrites that one file.
				writefile(value, getSysProperty(CREATEFILE));
			} catch (Exception e) {
				logger.error("生成枚举类错误:", e);
			}
		}
	}
}
