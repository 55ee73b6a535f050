package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ValidateFormEngineTest extends EngineTestSupport {

	@Test
	public void writesFormsWithLookedUpRulesAndStandardData() throws Exception {
		String out = "target/test-out/validateForm/";
		clean(out);
		// Rules and standard data come from folders of their own, apart from the form sheets.
		setProperties("ruleDir", "example/验证规则", "appcodeDir", "example/标准数据", "dataDir", "example/表单",
				"formTemplate", "example/build/form.vm", "formDir", out + "form",
				"formMsgTemplate", "example/build/formMsg.vm", "formMsgDir", out + "msg");
		ValidateFormEngine.main(new String[0]);

		String form = read(out + "form/user.xml");
		// The mobile rule is looked up in 验证规则 to fill in its mask and message.
		assertTrue(form.contains("<field property=\"mobile\" rule=\"mobile\" mask=\"^1[0-9]{10}$\" msg=\"请输入正确的手机号码\"/>"));
		// the unknown rule is cleared, so its row gives no field
		assertFalse(form.contains("emailRule"));
		assertFalse(form.contains("property=\"email\""));
		// a known standard-data ID gets its name, an unknown one is cleared
		assertTrue(form.contains("code=\"SEX\" codeName=\"性别\""));
		assertFalse(form.contains("LEVEL"));

		String messages = read(out + "msg/resources_user_validator.properties");
		assertTrue(messages.contains("user.mobile=请输入正确的手机号码\n"));
		assertEquals(messages, read(out + "msg/resources_user_validator_zh_CN.properties"));

		// a sheet with no validated field gets its property files but no form
		assertFalse(new File(out + "form/note.xml").exists());
		// The default file of the empty sheet is empty, and its zh_CN file is only checked to
		// exist.
		assertEquals("", read(out + "msg/resources_note_validator.properties"));
		assertTrue(new File(out + "msg/resources_note_validator_zh_CN.properties").exists());
	}
}
