/*
 * Runs the validation-script generator on the example form sheets and checks that one script
 * collects the field rows of every sheet, each with its name, label and required flag.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateVelocityEngineTest extends EngineTestSupport {

	@Test
	public void writesOneScriptWithTheRowsOfAllSheets() throws Exception {
		String jsFile = "target/test-out/validate/validate.js";
		setProperties("dataDir", "example/表单", "jsTemplate", "example/build/validateJs.vm", "createFile", jsFile);
		ValidateVelocityEngine.main(new String[0]);

		String js = read(jsFile);
		// rows of user(用户).csv and of note(备注).csv
		assertTrue(js.contains("{name: \"mobile\", label: \"手机号码\", required: true}"));
		// required is printed as a bare JavaScript boolean, so an optional row reads required:
		// false.
		assertTrue(js.contains("{name: \"level\", label: \"级别\", required: false}"));
		assertTrue(js.contains("{name: \"title\", label: \"标题\", required: true}"));
		assertTrue(js.contains("{name: \"remark\", label: \"备注\", required: false}"));
	}
}
