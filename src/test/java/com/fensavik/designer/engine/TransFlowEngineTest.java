/*
 * Runs the transaction-flow generator on the example flow sheets and checks its outputs: one SQL
 * file and one XML file for all transactions, a pair of message property files per transaction,
 * and service classes under each sort folder.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class TransFlowEngineTest extends EngineTestSupport {

	@Test
	public void writesSqlXmlResourcesAndServicesByAttribute() throws Exception {
		String out = "target/test-out/flow/";
		clean(out);
		String services = out + "java/com/fensavik/bisiness/";
		String kept = services + "acct/A001Service.java";
		// A hand-edited A001Service is seeded first, and the run must leave it unchanged.
		writeHandEdited(kept);
		setProperties("dataDir", "example/交易流程", "sqlFile", out + "trans.sql", "sqlTemplate", "example/build/flowSql.vm",
				"xmlFile", out + "trans.xml", "xmlTemplate", "example/build/flowXml.vm",
				"msgDir", out + "msg", "msgTemplate", "example/build/flowMsg.vm", "serviceDir", out + "java",
				"serviceTemplate", "example/build/service.vm", "executeTemplate", "example/build/execute.vm");
		TransFlowEngine.main(new String[0]);

		String sql = read(out + "trans.sql");
		assertTrue(sql.contains("VALUES ('U003', '用户说明', 'user');"));
		assertTrue(sql.contains("VALUES ('A001', '查询账户', 'acct');"));
		String xml = read(out + "trans.xml");
		// The type attribute chooses the template: execute rows get an execute() method and
		// service rows get a service() method.
		assertTrue(xml.contains("<transaction code=\"U002\" name=\"新增用户\" sort=\"user\" type=\"execute\"/>"));
		assertTrue(xml.contains("<transaction code=\"A001\" name=\"查询账户\" sort=\"acct\" type=\"service\"/>"));

		String msg = read(out + "msg/resources_DESIGN_user_U003_zh_CN.properties");
		// The message file holds the transaction name and the sort's display name rather than its
		// code.
		assertTrue(msg.contains("trans.name=用户说明\ntrans.sort=用户管理"));
		// The default file must hold exactly the same text as the _zh_CN one.
		assertEquals(msg, read(out + "msg/resources_DESIGN_user_U003.properties"));
		assertTrue(new File(out + "msg/resources_DESIGN_acct_A001.properties").exists());

		String service = read(services + "user/U001Service.java");
		assertTrue(service.contains("package com.fensavik.bisiness.user;"));
		assertTrue(service.contains("public void service()"));
		assertTrue(read(services + "user/U002Service.java").contains("public void execute()"));
		// U003 still gets its SQL row and message files, but no service class.
		assertFalse(new File(services + "user/U003Service.java").exists());
		assertEquals(HAND_EDITED, read(kept));
	}
}
