/*
 * Runs the interface generator on the example interface folders and checks the single
 * application-context XML, the base models per business folder, and the client, utility and test
 * classes, which are written only for a system that has a transmitter.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class TransServiceEngineTest extends EngineTestSupport {

	@Test
	public void writesXmlModelsAndClassesOfInterfacesWithATransmitter() throws Exception {
		String out = "target/test-out/comm/";
		clean(out);
		String kept = out + "test/com/fensavik/comm/core/CoreUtil.java";
		writeHandEdited(kept);
		setProperties("dataDir", "example/通讯接口", "xmlFile", out + "applicationContext-comm.xml",
				"xmlTemplate", "example/build/commXml.vm", "modelDir", out + "java", "modelTemplate", "example/build/commModel.vm",
				"clientTemplate", "example/build/commClient.vm", "testDir", out + "test",
				"utilTemplate", "example/build/commUtil.vm", "testTemplate", "example/build/commTest.vm");
		TransServiceEngine.main(new String[0]);

		String xml = read(out + "applicationContext-comm.xml");
		assertTrue(xml.contains("<bean id=\"core\" name=\"核心系统\">"));
		// transDir holds the folder name as it stands, with the Chinese name in parentheses.
		assertTrue(xml.contains("<property name=\"transDir\" value=\"Msg_Svc(消息服务)\"/>"));

		// T01 has a request and a response sheet and still gets one model
		String models = out + "java/com/fensavik/generate/business/system/model/";
		// This counts every entry in the folder, so any extra file there would fail the test.
		assertEquals(3, new File(models).list().length);
		assertTrue(read(models + "T01BaseModel.java").contains("public class T01BaseModel {"));
		// T03's model notes its message head, SMSHEAD.
		assertTrue(read(models + "T03BaseModel.java").contains("报文头 SMSHEAD"));

		// clients, util and tests only for core, which has a transmitter
		assertTrue(read(out + "java/com/fensavik/generate/comm/core/T02Client.java").contains("public class T02Client {"));
		assertFalse(new File(out + "java/com/fensavik/generate/comm/sms").exists());
		assertTrue(read(out + "test/com/fensavik/comm/core/T01Test.java").contains("public class T01Test {"));
		assertFalse(new File(out + "test/com/fensavik/comm/sms").exists());
		// CoreUtil was seeded by hand, so an existing utility file is not overwritten.
		assertEquals(HAND_EDITED, read(kept));
	}
}
