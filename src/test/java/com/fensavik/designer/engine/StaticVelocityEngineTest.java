/*
 * Runs the constants generator on the example constant sheets: each sheet should become its own
 * class of public static final String fields, and a template path that does not exist should leave
 * the output folder uncreated.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StaticVelocityEngineTest extends EngineTestSupport {

	private static final String OUT = "target/test-out/static/";

	@Test
	public void writesOneConstantsClassPerSheet() throws Exception {
		clean(OUT);
		setProperties("dataDir", "example/常量", "javaTemplate", "example/build/staticJava.vm",
				"javaDir", OUT, "packAge", "com.fensavik.constant");
		StaticVelocityEngine.main(new String[0]);

		// The class name is AppGlobalVariable followed by a per-sheet suffix, here Status and
		// OrderType.
		String status = read(OUT + "com/fensavik/constant/AppGlobalVariableStatus.java");
		assertTrue(status.contains("package com.fensavik.constant;"));
		assertTrue(status.contains("public class AppGlobalVariableStatus {"));
		assertTrue(status.contains("public static final String ACTIVE = \"1\";"));
		assertTrue(status.contains("public static final String CLOSED = \"9\";"));
		String orderType = read(OUT + "com/fensavik/constant/AppGlobalVariableOrderType.java");
		assertTrue(orderType.contains("public static final String OFFLINE = \"OFF\";"));
	}

	@Test
	public void missingTemplateWritesNothing() throws Exception {
		String out = OUT + "missing/";
		clean(out);
		setProperties("dataDir", "example/常量", "javaTemplate", "example/build/none.vm",
				"javaDir", out, "packAge", "com.fensavik.constant");
		StaticVelocityEngine.main(new String[0]);
		// clean removed this folder first, so its absence shows that nothing was written.
		assertFalse(new File(out).exists());
	}
}
