package com.quaredex.xedrm.api.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Code built from a JSON map with "code" and "name".
 */
public class Code {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Code [code=" + code + ", name=" + name + "]";
	}

	/**
	 * Returns null for an empty map.
	 */
	public static Code toObject(Map m) {
		// An empty map gives null, so callers must check. Absent keys become the text "null"
		// through String.valueOf, not a null field.
		if(m.size() == 0) {
			return null;
		}
		Code c = new Code();
		c.setCode(String.valueOf(m.get("code")));
		c.setName(String.valueOf(m.get("name")));
		return c;
	}

	/**
	 * Requires a "list" JSONArray in the map.
	 */
	public static List<Code> toObjects(Map m) {
		List<Code> codes = new ArrayList<Code>();
		// A missing "list" makes the loop throw NullPointerException, and each element must be a
		// JSON object.
		JSONArray list = (JSONArray)m.get("list");
		for(Object object : list) {
			codes.add(toObject((JSONObject)object));
		}
		return codes;
	}
}
