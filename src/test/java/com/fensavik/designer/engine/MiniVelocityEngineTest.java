/*
 * Unit tests of the static helpers of MiniVelocityEngine: splitting a file name into code and
 * name, reading a CSV into rows keyed by cleaned headers, listing the CSV sheets of a folder, and
 * flattening an object graph into a map with dotted keys.
 */
package com.fensavik.designer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensavik.designer.model.CodeInfo;
import com.fensavik.designer.model.CommCodeInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MiniVelocityEngineTest {

	@Test
	public void fileNamesGiveCodeAndName() {
		// The code is the text before '(' and the name is the text up to ')', so ABC(订单).csv gives
		// ABC and 订单.
		CodeInfo info = MiniVelocityEngine.getCodeInfo("ABC(订单).csv");
		assertEquals("ABC", info.getCode());
		assertEquals("订单", info.getName());
		// no parentheses, or '(' first: the text before the first dot is both code and name
		info = MiniVelocityEngine.getCodeInfo("ABC.csv");
		assertEquals("ABC", info.getCode());
		assertEquals("ABC", info.getName());
		info = MiniVelocityEngine.getCodeInfo("(x).csv");
		assertEquals("(x)", info.getCode());
		// the first ')' ends the name here, while getCommCodeInfo waits for ")."
		assertEquals("a", MiniVelocityEngine.getCodeInfo("X(a)b).csv").getName());
		CommCodeInfo comm = MiniVelocityEngine.getCommCodeInfo("X(a)b).csv");
		assertEquals("X", comm.getCode());
		assertEquals("a)b", comm.getName());
	}

	@Test
	public void csvHeadersAreCleanedAndRowsKeyed() throws Exception {
		File dir = new File("target/test-out/csv");
		dir.mkdirs();
		File csv = new File(dir, "t(测试).csv");
		// The header cell has surrounding spaces and quotes; the assertions below show both are
		// stripped, so the key is the plain 英文名称.
		Files.write(csv.toPath(), " \"英文名称\" ,值\nA,1\nB,2\n".getBytes(StandardCharsets.UTF_8));
		// Created now so the folder listing below has a non-CSV file to skip.
		new File(dir, "skip.txt").createNewFile();

		List<Map<String, String>> rows = MiniVelocityEngine.getCsvList(csv.getPath());
		// The header line is not a row, so two data lines give two maps.
		assertEquals(2, rows.size());
		assertEquals("B", rows.get(1).get("英文名称"));
		assertEquals("2", rows.get(1).get("值"));
		// getCommCsvList keys each row by its 英文名称 value, so the first row is found under "A".
		Map comm = MiniVelocityEngine.getCommCsvList(csv.getPath());
		assertEquals("1", ((Map) comm.get("A")).get("值"));

		// only .csv files are read; a missing folder gives no sheets
		List<CodeInfo> sheets = MiniVelocityEngine.findDesigner(dir.getPath());
		assertEquals(1, sheets.size());
		assertEquals("测试", sheets.get(0).getName());
		assertTrue(MiniVelocityEngine.findDesigner("target/test-out/none").isEmpty());
	}

	/**
	 * Parent and Child point at each other, forming the cycle used by the obj2Map test.
	 */
	public static class Parent {
		private Child child;
		public Child getChild() { return child; }
		public void setChild(Child child) { this.child = child; }
	}

	public static class Child {
		private Parent parent;
		public Parent getParent() { return parent; }
		public void setParent(Parent parent) { this.parent = parent; }
	}

	@Test
	public void backReferenceIsMappedWithoutEnteringItAgain() {
		Parent parent = new Parent();
		Child child = new Child();
		parent.setChild(child);
		child.setParent(parent);
		Map map = MiniVelocityEngine.obj2Map(parent);
		// Values are the objects themselves, keyed by property path; child.parent is recorded but
		// the parent is not walked a second time, so the cycle ends there.
		assertSame(child, map.get("child"));
		assertSame(parent, map.get("child.parent"));
		assertFalse(map.containsKey("child.parent.child"));
	}
}
