/*
 * Runs the MyBatis generator against an H2 database built from the example schema script and
 * checks the generator config, the model classes, the mappers and the DbTransfer classes, and that
 * a DbTransfer file already on disk is kept as written by hand.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MyBatisVelocityEngineTest extends EngineTestSupport {

	@Test
	public void generatesModelsMappersAndDbTransfersFromTheDatabase() throws Exception {
		String out = "target/test-out/mybatis/";
		clean(out);
		String java = out + "java/";
		String kept = java + "com/fensavik/dbtransfer/SysRoleDbTransfer.java";
		writeHandEdited(kept);
		// The H2 jar path is found from the driver class's code source, so the generator can be
		// pointed at a real jar file.
		String driverJar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// INIT=RUNSCRIPT runs the schema script when the connection opens, so the tables exist
		// before the engine reads them; the database file sits in the output folder, which clean
		// has just emptied.
		setProperties("baseDir", out, "dataDir", "example/数据表", "configTemplate", "example/build/generatorConfig.vm",
				"javaDir", java, "packAge", "com.fensavik.dao", "driverJar", driverJar, "driverClass", "org.h2.Driver",
				"connectionURL", "jdbc:h2:./" + out + "db;INIT=RUNSCRIPT FROM 'example/数据表/schema.sql'",
				"userId", "sa", "password", "", "schema", "PUBLIC",
				"dbTransferTemplate", "example/build/dbTransfer.vm", "dbTransferDir", out + "java");
		MyBatisVelocityEngine.main(new String[0]);

		assertTrue(read(out + "generatorConfig.xml").contains("<table schema=\"PUBLIC\" tableName=\"SYS_ROLE\"/>"));
		String user = read(java + "com/fensavik/dao/model/SysUserInfo.java");
		assertTrue(user.contains("private String userId;"));
		assertTrue(user.contains("private String userName;"));
		assertTrue(user.contains("private Date createTime;"));
		assertTrue(read(java + "com/fensavik/dao/model/SysRole.java").contains("private String roleName;"));
		assertTrue(new File(java + "com/fensavik/dao/mapper/SysUserInfoMapper.java").exists());
		assertTrue(new File(java + "com/fensavik/dao/mapper/SysRoleMapper.xml").exists());

		assertTrue(read(java + "com/fensavik/dbtransfer/SysUserInfoDbTransfer.java")
				.contains("public class SysUserInfoDbTransfer {"));
		// SysRoleDbTransfer was seeded before the run, so the engine must leave an existing
		// DbTransfer file unchanged.
		assertEquals(HAND_EDITED, read(kept));
	}
}
