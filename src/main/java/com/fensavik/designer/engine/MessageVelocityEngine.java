/*
 * For each designer entry found under dataDir, renders the message template with that entry
 * converted to a map. It writes two property files, returncode-<code>.properties and
 * returncode-<code>_zh_CN.properties, from the same template and context, so both get the same
 * rendered text.
 */
package com.fensavik.designer.engine;

import com.fensavik.designer.model.CodeInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

/**
 * 返回码消息文件的Velocity引擎
 */
public class MessageVelocityEngine extends MiniVelocityEngine {

	private static final Logger logger = Logger.getLogger(MessageVelocityEngine.class);

	private static final String DATADIR = "dataDir";// 数据源目录
	private static final String MESSAGEDIR = "messageDir";// 消息文件保存目录
	private static final String MESSAGETEMPLATE = "messageTemplate";// 消息模板文件

	public static void main(String[] args) throws Exception {
		List<CodeInfo> list = findDesigner(getDir(DATADIR));

		for (int i = 0; i < list.size(); i++) {
			messageGenerator(list.get(i));
		}
	}

	/**
	 * The template check runs per entry, so a missing template logs one error for each entry.
	 */
	public static void messageGenerator(CodeInfo codeinfo) {
		String messageTemplate = getSysProperty(MESSAGETEMPLATE);

		File file = new File(messageTemplate);
		if (!file.exists()) {
			logger.error("[ " + messageTemplate + " ] 不存在!");
			return;
		}

		Map map = obj2Map(codeinfo);

		if (logger.isDebugEnabled()) {
			logger.debug("VelocityContext - " + map.toString());
		}

		VelocityContext ctx = new VelocityContext();
		ctx.put("map", map);

		try {
			String messageDir = getDir(MESSAGEDIR);

			String fileName = "returncode-" + codeinfo.getCode() + ".properties";
			String fileNameZH = "returncode-" + codeinfo.getCode() + "_zh_CN.properties";

			// If this first write throws, the catch skips the _zh_CN file for this entry, but main
			// still handles the remaining entries.
			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, messageTemplate), messageDir + "/" + fileName);
			MiniVelocityEngine.writefile(MiniVelocityEngine.encode(ctx, messageTemplate), messageDir + "/" + fileNameZH);
		} catch (Exception e) {
			logger.error("生成枚举类错误:", e);
		}
	}
}
