/*
 * Runs the return-code generator and checks that each sheet, here sys, gets a properties file of
 * code=message lines.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageVelocityEngineTest extends EngineTestSupport {

	@Test
	public void writesBothReturnCodeFilesPerSheet() throws Exception {
		String out = "target/test-out/message";
		setProperties("dataDir", "example/返回码", "messageTemplate", "example/build/message.vm", "messageDir", out);
		MessageVelocityEngine.main(new String[0]);

		String messages = read(out + "/returncode-sys.properties");
		assertTrue(messages.contains("SYS0000=交易成功\n"));
		assertTrue(messages.contains("SYS0001=系统繁忙请稍后再试\n"));
		assertTrue(messages.contains("SYS0002=用户不存在\n"));
		// The _zh_CN file must hold exactly the same text as the default file.
		assertEquals(messages, read(out + "/returncode-sys_zh_CN.properties"));
	}
}
