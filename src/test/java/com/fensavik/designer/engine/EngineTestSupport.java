/*
 * Shared helpers for the engine tests, which configure each engine through system properties,
 * start from an empty output folder, seed a hand-edited file, and read the generated files back as
 * UTF-8 text.
 */
package com.fensavik.designer.engine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 测试共用: 设置系统属性、读取生成的文件
 */
public class EngineTestSupport {

	/** 按 key, value, key, value... 设置系统属性 */
	static void setProperties(String... keyValues) {
		// Steps by two; an odd number of arguments would throw ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			System.setProperty(keyValues[i], keyValues[i + 1]);
		}
	}

	/** 删除目录及其内容, 让每次运行从空目录开始 */
	static void clean(String dirName) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and the delete below removes the file.
		File[] files = new File(dirName).listFiles();
		if (files != null) {
			for (File file : files) {
				clean(file.getPath());
			}
		}
		new File(dirName).delete();
	}

	static final String HAND_EDITED = "// edited by hand";

	/** 预先写入一个手工修改过的文件, 检查生成时被保留 */
	static void writeHandEdited(String fileName) throws Exception {
		// The parent folders are created first so that Files.write does not fail on a fresh output
		// folder.
		new File(fileName).getParentFile().mkdirs();
		Files.write(new File(fileName).toPath(), HAND_EDITED.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
	}
}
