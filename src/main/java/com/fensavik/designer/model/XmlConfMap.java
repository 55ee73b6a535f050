/*
 * Turns one UTF-8 CSV rule file into a nested LinkedHashMap that is stored in this map itself. The
 * file's parent folder name gives sortCode and sortName, and the file name gives code and name.
 * Each data row becomes a map keyed by its header columns. It is marked as referred or not, its
 * validation rule and standard-data ID are resolved, and it is nested under its dotted 序号 value.
 * After all rows are placed, setCodeName walks the tree to give list/map nodes derived codes, and
 * checkData logs nodes that have children but no row of their own.
 */
package com.fensavik.designer.model;

import com.csvreader.CsvReader;
import com.fensavik.designer.engine.MiniVelocityEngine;
import com.fensavik.designer.util.DesignerTools;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 将csv文件解析成配置Map
 */
public class XmlConfMap extends LinkedHashMap {

	private static final long serialVersionUID = -9157638697378959489L;
	private static final Logger logger = Logger.getLogger(XmlConfMap.class);

	/**
	 * 通过文件路径解析出 sortCode sortName code name 其中: sortCode 为父文件夹名称中"通讯报文"之后、
	 * 括号之前的部分(转驼峰后小写), sortName 为父文件夹名称括号内的内容, code 为文件名称括号之前的部分
	 * (含"_"时前后两段互换), name 为文件名称括号内的内容
	 * 
	 * @param fileName
	 */
	private void parseCodeName(String fileName) {
		System.out.println(fileName);
		File file = new File(fileName);
		String tmp = file.getParent();
		int i = tmp.indexOf("通讯报文");
		// The offset skips the four-character marker and one more character. The text before '('
		// becomes sortCode, converted to camel case and then lowercased. The text inside the
		// parentheses becomes sortName.
		tmp = tmp.substring(i + 5);
		i = tmp.indexOf("(");
		int j = tmp.indexOf(")");
		String sortCode = DesignerTools.camelName(tmp.substring(0, i))
				.toLowerCase();
		String sortName = tmp.substring(i + 1, j);

		tmp = file.getName();
		i = tmp.indexOf("(");
		j = tmp.indexOf(")");
		String code = tmp.substring(0, i);
		// The two parts swap only when '_' is past the first character. For example, "AB_CD(名称)"
		// gives code "CD_AB", while "_AB(名称)" keeps "_AB".
		int k = code.indexOf("_");
		if (k > 0) {
			code = code.substring(k + 1) + "_" + code.substring(0, k);
		}
		String name = tmp.substring(i + 1, j);
		setCode(code);
		setName(name);
		setSortCode(sortCode);
		setSortName(sortName);

	}

	/**
	 * @param fileName
	 *            csv规则文件的路径
	 */
	public XmlConfMap(String fileName, String ruleDir, String appcodeDir)
			throws Exception {
		parseCodeName(fileName);
		// The first record is the header row. Its column count sets how many values every later
		// row reads.
		CsvReader reader = new CsvReader(fileName, ',', Charset.forName("UTF-8"));
		List<String> headerList = new ArrayList<String>();
		if (reader.readRecord()) {
			for (int i = 0; i < reader.getColumnCount(); i++) {
				headerList.add(reader.get(i));
			}
		}

		List allRecords = new ArrayList();
		while (reader.readRecord()) {
			Map itemMap = new LinkedHashMap();
			for (int i = 0; i < headerList.size(); i++) {
				String head = headerList.get(i);
				// At most one quote is removed from each end before trimming, so a header of "\"
				// 序号 \"" becomes the key 序号.
				if (head.startsWith("\"")) {
					head = head.substring(1);
				}
				if (head.endsWith("\"")) {
					head = head.substring(0, head.length() - 1);
				}
				head = head.trim();
				itemMap.put(head, reader.get(i).trim());

			}
			allRecords.add(itemMap);
		}
		reader.close();

		/**
		 * 找出所有引用其他列表的数据集
		 * 
		 */
		Map referredMap = new LinkedHashMap();
		// A list row whose 非空/引用 value starts with '#' names another field. For example, "#total"
		// stores the key "total", lowercased, so the row whose 英文名称 is Total is later flagged as
		// referred.
		for (int i = 0; i < allRecords.size(); i++) {
			Map csvmap = (Map) allRecords.get(i);
			String dataType = (String) csvmap.get("数据类型");
			if (dataType != null && "list".equals(dataType.trim().toLowerCase())) {
				String countName = (String) csvmap.get("非空/引用");
				if (DesignerTools.isNotNullAndBlank(countName)
						&& countName.trim().startsWith("#")) {
					countName = countName.substring(1);
					referredMap.put(countName.toLowerCase().trim(), "");
				}
			}
		}
		logger.error(referredMap);

		// Both lookup maps are loaded once and shared by every row.
		Map globalRuleMap = MiniVelocityEngine.getRuleMap(ruleDir);
		Map appcodeMap = MiniVelocityEngine.getAppCodeMap(appcodeDir);

		for (int i = 0; i < allRecords.size(); i++) {
			Map csvmap = (Map) allRecords.get(i);
			String itemCode = (String) csvmap.get("英文名称");
			// The flag is stored as the string "true" or "false", not as a Boolean.
			if (referredMap.get(itemCode.toLowerCase().trim()) != null) {
				csvmap.put("REFERRED", "true");
			} else {
				csvmap.put("REFERRED", "false");
			}
			String rule = (String) csvmap.get("验证规则");
			// 验证标准数据ID和验证规则
			if (DesignerTools.isNotNullAndBlank(rule)) {
				// An unknown rule is logged and 验证规则 is set to null, so that rule is dropped for
				// this row.
				Map ruleMap = (Map) globalRuleMap.get(rule.trim());
				if (ruleMap != null) {

					csvmap.put("正则表达式", ruleMap.get("正则表达式"));
					csvmap.put("提示信息", ruleMap.get("提示信息"));
				} else {
					logger.error("[ " + fileName + " ]的验证规则:[ " + rule
							+ " ]不存在,验证规则录入错误,被生成忽略!");
					csvmap.put("验证规则", null);
				}
			}
			String appcode = (String) csvmap.get("标准数据ID");
			// A standard-data ID with no blank-free name is logged and its ID is set to null, in
			// the same way as an unknown rule.
			if (DesignerTools.isNotNullAndBlank(appcode)) {
				String name = (String) appcodeMap.get(appcode.trim());
				if (DesignerTools.isNotNullAndBlank(name)) {
					csvmap.put("标准数据名称", name);
				} else {
					logger.error("[ " + fileName + " ]的标准数据ID:[ " + appcode
							+ " ]不存在,标准数据ID录入错误,被生成忽略!");
					csvmap.put("标准数据ID", null);
				}
			}

			// 序号 is a dotted path. A row numbered "2.1" is nested inside the entry stored under
			// "2".
			String name = (String) csvmap.get("序号");
			putMap(this, name, csvmap);
		}
		// This runs only after every row is inserted, because setCodeName and checkData walk the
		// finished tree.
		setCodeName(this, getCode(), getName());
		checkData(this);
	}

	/**
	 * 检测是否存在没有序号记录、却存在子节点的节点
	 * 
	 * @param map
	 */
	private void checkData(Map map) {
		// Only nested maps are examined, so string entries such as code and sortCode are passed
		// over. A map without 序号 is an intermediate level that putMap created for a child whose
		// parent row never appeared. It is logged and not descended into.
		Iterator<Map.Entry> it = map.entrySet().iterator();
		String parent = (String) map.get("序号");
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			if (entry.getValue() instanceof Map) {
				Map tmp = (Map) entry.getValue();
				Object obj = tmp.get("序号");
				if (obj == null) {
					if (parent == null) {
						logger.error("序号为[ " + entry.getKey()
								+ " ]不存在,但是存在其子节点,数据编辑错误!");
					} else {
						logger.error("序号为[ " + parent + " ]内的子节点[ "
								+ entry.getKey() + " ]不存在,但是存在其子节点,数据编辑错误!");
					}
				} else {
					checkData(tmp);
				}
			}
		}

	}

	/**
	 * 自动设置MetaDataMapCode
	 * 
	 * @param map
	 *            当前map
	 * @param preKey
	 *            前一个key
	 * @param preName
	 *            前一个name
	 */
	private void setCodeName(Map map, String preKey, String preName) {
		// Each list/map child gets the parent's path plus its 英文名称. For example, root code "CD_AB"
		// and child items give code "CD_AB_items_Recode" and name "root->中文名称". The recursion
		// passes "CD_AB_items" without the suffix, so a grandchild sub gets
		// "CD_AB_items_sub_Recode".
		String sortCode = (String) map.get("sortCode");
		String sortName = (String) map.get("sortName");
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof Map) {
				Map tmp = (Map) entry.getValue();
				Object obj = tmp.get("序号");

				if (obj != null) {
					String childType = (String) tmp.get("数据类型");
					// A row with no 数据类型 counts as empty, so its subtree gets no derived code.
					childType = childType == null ? "" : childType.trim().toLowerCase();
					if (childType.equals("list") || childType.equals("map")) {
						String formCode = preKey + "_" + tmp.get("英文名称");
						String formName = preName + "->"
								+ tmp.get("中文名称");
						tmp.put("code", formCode + "_Recode");
						tmp.put("name", formName);
						tmp.put("sortCode", sortCode);
						tmp.put("sortName", sortName);
						setCodeName(tmp, formCode, formName);
					}
				}
			}
		}
	}

	/**
	 * 从Map中取出子Map,key使用"."号分隔多级
	 * 
	 * @param map
	 * @param key
	 * @return 找不到时返回null
	 */
	public static Map getMap(Map map, String key) {
		Map ret = null;
		// Because the test is i > 0, a key that starts with "." is looked up as one whole key. A
		// missing intermediate level returns null.
		int i = key.indexOf(".");
		if (i > 0) {
			String pKey = key.substring(0, i);
			String nKey = key.substring(i + 1);
			if (map.get(pKey) == null) {
				return ret;
			}
			ret = getMap((Map) map.get(pKey), nKey);
		} else {
			return ((Map) map.get(key));
		}
		return ret;
	}

	/**
	 * 向Map中放入子Map,缺少的中间级别会自动创建
	 * 
	 * @param map
	 *            被放的Map
	 * @param key
	 *            <b>使用"."号来分隔多级Map, 如放Map到第一级就直接使用子Map的key值,如a.放Map到第二级就使用前一级的key+.+子Map的key,如a.b</b>
	 * @param child
	 *            Map值,只能是Map
	 */
	public static void putMap(Map map, String key, Map child) {
		// For example, "1.2" with no entry under "1" creates a new map there holding "2" -> child.
		// If "1" already exists, child goes directly into that map.
		int i = key.indexOf(".");
		if (i > 0) {
			String pKey = key.substring(0, i);
			String nKey = key.substring(i + 1);
			Map mychild = (Map) map.get(pKey);
			if (mychild == null) {
				Map tmp = new LinkedHashMap();
				putMap(tmp, nKey, child);
				map.put(pKey, tmp);
			} else {
				if (nKey.indexOf(".") > 0) {
					putMap(mychild, nKey, child);
				} else {
					mychild.put(nKey, child);
				}
			}
		} else {
			map.put(key, child);
		}
	}

	/**
	 * These accessors read and write plain entries of this map. They sit beside the row maps keyed
	 * by 序号.
	 */
	public String getSortCode() {
		return (String) get("sortCode");
	}

	public void setSortCode(String sortCode) {
		put("sortCode", sortCode);
	}

	public String getSortName() {
		return (String) get("sortName");
	}

	public void setSortName(String sortName) {
		put("sortName", sortName);
	}

	public String getCode() {
		return (String) get("code");
	}

	public void setCode(String code) {
		put("code", code);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
