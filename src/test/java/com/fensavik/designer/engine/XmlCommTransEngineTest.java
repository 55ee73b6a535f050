/*
 * Runs the message-transform generator on one business folder of example message bodies and checks
 * three outputs: a transform XML per model, Java classes in which nested list rows become their
 * own Recode classes, and validation forms with their message property files.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class XmlCommTransEngineTest extends EngineTestSupport {

	@Test
	public void writesTransformXmlModelsAndFormsOfTheTree() throws Exception {
		String out = "target/test-out/xmlcomm/";
		clean(out);
		setProperties("ruleDir", "example/验证规则", "appcodeDir", "example/标准数据",
				"dataDir", "example/通讯报文/Sys_Mgr(系统管理)/报文体",
				"xmlTemplate", "example/build/transform.vm", "transformDir", out + "transform",
				"javaTemplate", "example/build/commJava.vm", "javaDir", out + "java",
				"formTemplate", "example/build/form.vm", "formDir", out + "form",
				"formMsgTemplate", "example/build/formMsg.vm", "formMsgDir", out + "msg");
		XmlCommTransEngine.main(new String[0]);

		// The folder Sys_Mgr becomes sysmgr, and the file code is upper-cased in the name
		// RESP_T01.xml.
		String xml = read(out + "transform/sysmgr/RESP_T01.xml");
		// the count field named by the list row's #total is REFERRED
		assertTrue(xml.contains("<field name=\"total\" type=\"int\" referred=\"true\"/>"));
		assertTrue(xml.contains("<field name=\"remark\" type=\"string\" referred=\"false\"/>"));
		// A list row becomes its own model, coded as parent code, field and _Recode, and named as
		// parent name->row name.
		assertTrue(xml.contains("<model code=\"resp_T01_users_Recode\" name=\"查询应答->用户列表\">\n"
				+ "<field name=\"userId\" type=\"string\" referred=\"false\"/>\n<field name=\"sex\""));
		assertTrue(new File(out + "transform/sysmgr/REQ_T02.xml").exists());

		String top = read(out + "java/sysmgr/RespT01.java");
		assertTrue(top.contains("package com.fensavik.comm.sysmgr;"));
		// The list field's type is the nested class name: RespT01 plus Users plus Recode.
		assertTrue(top.contains("private java.util.List<RespT01UsersRecode> users;"));
		assertTrue(read(out + "java/sysmgr/RespT01UsersRecode.java").contains("private String sex;"));

		// forms with the rules looked up; the unknown rule is cleared
		String form = read(out + "form/resp_t01Form.xml");
		assertTrue(form.contains("property=\"total\" rule=\"digits\""));
		assertFalse(form.contains("remark"));
		assertTrue(read(out + "form/resp_t01_users_recodeForm.xml").contains("code=\"SEX\" codeName=\"性别\""));
		// Each message file ends with the form name and a flag that tells whether the form has
		// validated fields.
		assertTrue(read(out + "msg/resources_resp_t01Form_validator_zh_CN.properties")
				.endsWith("resp_T01.total=请输入数字\nresp_t01Form = true"));
		assertTrue(read(out + "msg/resources_resp_t01_users_recodeForm_validator.properties")
				.endsWith("resp_t01_users_recodeForm = true"));
		// a model with no validated field: no form, and the false flag
		assertFalse(new File(out + "form/req_t02Form.xml").exists());
		// With no rules the file holds only the flag line.
		assertEquals("req_t02Form = false", read(out + "msg/resources_req_t02Form_validator.properties"));
	}
}
