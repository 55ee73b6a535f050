/*
 * Tests XmlConfMap, which stores the rows of a message-body sheet as nested maps addressed by
 * dotted sequence numbers, and which reads its sort, code and name from the folder and file names.
 */
package com.fensavik.designer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class XmlConfMapTest {

	@Test
	public void putAndGetMapWithDottedKeys() {
		Map root = new LinkedHashMap();
		Map row3 = new LinkedHashMap();
		Map row31 = new LinkedHashMap();
		Map row512 = new LinkedHashMap();
		// Key "3" stores row3 at the root; "3.1" then walks into row3 and stores row31 under "1".
		XmlConfMap.putMap(root, "3", row3);
		XmlConfMap.putMap(root, "3.1", row31);
		assertSame(row31, row3.get("1"));
		assertSame(row31, XmlConfMap.getMap(root, "3.1"));
		// missing levels are created on the way down
		XmlConfMap.putMap(root, "5.1.2", row512);
		assertSame(row512, XmlConfMap.getMap(root, "5.1.2"));
		// A missing level gives null instead of throwing, whether it is the first step or a deeper
		// one.
		assertNull(XmlConfMap.getMap(root, "4.1"));
		assertNull(XmlConfMap.getMap(root, "4"));
	}

	@Test
	public void readsTheSheetAsATreeAndLogsAChildWithoutParent() throws Exception {
		// The sort folder Test_Sort(测试分类) gives sort code testsort and sort name 测试分类; the file
		// T09_req gives the code req_T09, with its two parts swapped.
		File dir = new File("target/test-out/通讯报文/Test_Sort(测试分类)/报文体");
		dir.mkdirs();
		File csv = new File(dir, "T09_req(测试请求).csv");
		Files.write(csv.toPath(), ("序号,英文名称,中文名称,数据类型\n1,id,编号,string\n"
				+ "2.1,orphan,孤儿,string\n").getBytes(StandardCharsets.UTF_8));
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// A writer appender captures this class's log output so the error text can be checked.
		Logger.getLogger(XmlConfMap.class).addAppender(appender);
		try {
			XmlConfMap conf = new XmlConfMap(csv.getPath(), "example/验证规则", "example/标准数据");
			assertEquals("testsort", conf.getSortCode());
			assertEquals("测试分类", conf.getSortName());
			assertEquals("req_T09", conf.getCode());
			assertEquals("测试请求", conf.getName());
			assertEquals("id", XmlConfMap.getMap(conf, "1").get("英文名称"));
			// The orphan is still stored, under a level 2 that is created on the way down.
			assertEquals("orphan", XmlConfMap.getMap(conf, "2.1").get("英文名称"));
			assertTrue(log.toString().contains("序号为[ 2 ]不存在,但是存在其子节点,数据编辑错误!"));
		} finally {
			// Removed in finally so the appender does not stay on the shared logger for later
			// tests.
			Logger.getLogger(XmlConfMap.class).removeAppender(appender);
		}
	}
}
