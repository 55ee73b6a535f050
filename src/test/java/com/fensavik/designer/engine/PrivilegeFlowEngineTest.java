/*
 * Runs the privilege generator on the example privilege sheets and checks that the SQL file holds
 * one insert per row, each giving the privilege code, its name and a second code.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrivilegeFlowEngineTest extends EngineTestSupport {

	@Test
	public void writesTheSqlOfEveryPrivilegeRow() throws Exception {
		String out = "target/test-out/privilege/";
		// The xml, msg and service settings are given as well, though only the SQL output is
		// checked here.
		setProperties("dataDir", "example/权限", "sqlFile", out + "privilege.sql", "sqlTemplate", "example/build/privilegeSql.vm",
				"xmlFile", out + "privilege.xml", "xmlTemplate", "example/build/flowXml.vm",
				"msgDir", out + "msg", "msgTemplate", "example/build/flowMsg.vm", "serviceDir", out + "java",
				"serviceTemplate", "example/build/service.vm", "executeTemplate", "example/build/execute.vm");
		PrivilegeFlowEngine.main(new String[0]);

		String sql = read(out + "privilege.sql");
		assertTrue(sql.contains("VALUES ('P001', '用户查询权限', 'U001');"));
		assertTrue(sql.contains("VALUES ('P002', '用户新增权限', 'U002');"));
		assertTrue(sql.contains("VALUES ('P003', '账户查询权限', 'A001');"));
	}
}
