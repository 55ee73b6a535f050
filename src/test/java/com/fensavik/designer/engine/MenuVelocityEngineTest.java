/*
 * Runs the menu generator on the example menu sheet and checks the SQL file it writes.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuVelocityEngineTest extends EngineTestSupport {

	@Test
	public void writesOneInsertPerMenuRow() throws Exception {
		String sqlFile = "target/test-out/menu/menu.sql";
		setProperties("dataDir", "example/菜单", "sqlTemplate", "example/build/menuSql.vm", "sqlFile", sqlFile);
		MenuVelocityEngine.main(new String[0]);

		String sql = read(sqlFile);
		// Splitting on the insert prefix gives one more piece than there are matches, so 3 extra
		// pieces mean three rows; a root menu has an empty URL.
		assertEquals(3, sql.split("INSERT INTO SYS_MENU").length - 1);
		assertTrue(sql.contains("VALUES ('M01', '系统管理', 'ROOT', '');"));
		assertTrue(sql.contains("VALUES ('M0102', '角色管理', 'M01', '/sys/role.do');"));
	}
}
