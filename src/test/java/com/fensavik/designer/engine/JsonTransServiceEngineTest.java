/*
 * Runs the JSON interface generator on the example interface sheets and checks each output it is
 * configured to write: one application-context XML per system, a Feign interface named from the
 * service name, models grouped by business folder, and clients, utilities and tests per system.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class JsonTransServiceEngineTest extends EngineTestSupport {

	@Test
	public void writesXmlPerInterfaceFeignModelsAndClasses() throws Exception {
		String out = "target/test-out/json/";
		clean(out);
		setProperties("dataDir", "example/通讯接口", "xmlDir", out + "xml", "xmlTemplate", "example/build/commXml.vm",
				"modelDir", out + "java", "modelTemplate", "example/build/jsonModel.vm",
				"clientTemplate", "example/build/commClient.vm", "testDir", out + "test",
				"utilTemplate", "example/build/commUtil.vm", "testTemplate", "example/build/commTest.vm",
				"serviceName", "order.pay-svc", "feignTemplate", "example/build/feign.vm", "feignDir", out + "feign");
		JsonTransServiceEngine.main(new String[0]);

		assertTrue(read(out + "xml/applicationContext-comm-core.xml").contains("<bean id=\"core\" name=\"核心系统\">"));
		String sms = read(out + "xml/applicationContext-comm-sms.xml");
		assertTrue(sms.contains("<property name=\"headname\" value=\"SmsHead\"/>"));
		// Each system's XML must hold only its own system, so no text from core appears in the sms
		// file.
		assertFalse(sms.contains("core"));

		// The interface name comes from serviceName order.pay-svc: the dot splits it into Order
		// and Paysvc, and the dash is dropped, giving IFeignOrderPaysvc.
		String feign = read(out + "feign/com/fensavik/feign/IFeignOrderPaysvc.java");
		assertTrue(feign.contains("String SERVICE_NAME = \"order.pay-svc\";"));

		String java = out + "java/com/fensavik/generate/";
		// Models go under business/<folder>, here sysmgr, and their package line matches that
		// path.
		assertTrue(read(java + "business/sysmgr/model/T01BaseModel.java").contains("package com.fensavik.generate.business.sysmgr.model;"));
		assertTrue(new File(java + "business/msgsvc/model/T03BaseModel.java").exists());
		// Clients go under comm/<system> and carry that system's head name, here SmsHead.
		assertTrue(read(java + "comm/sms/T03Client.java").contains("HEAD = \"SmsHead\""));
		assertTrue(new File(java + "comm/core/T02Client.java").exists());
		// Utility and test classes go under the test folder, with one Util class per system.
		assertTrue(new File(out + "test/com/fensavik/comm/core/CoreUtil.java").exists());
		assertTrue(read(out + "test/com/fensavik/comm/sms/SmsUtil.java").contains("public class SmsUtil {"));
		assertTrue(new File(out + "test/com/fensavik/comm/sms/T03Test.java").exists());
	}
}
