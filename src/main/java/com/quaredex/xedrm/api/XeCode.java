package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.domain.Code;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XeCode {
	
	protected XeConnect con;

	public XeCode(XeConnect con) {
		this.con = con;
	}

	/**
	 * List codes
	 * 
	 * @param page      page
	 * @param pageSize  page size
	 * @param orderBy   order by
	 * @param name      name filter
	 * @return List of {@link Code}
	 */
	public List<Code> listCode(String page, String pageSize, String orderBy, String name) {
		// the request method is named after this method
		final String method = new Object() {
		}.getClass().getEnclosingMethod().getName();

		// Null arguments are left out rather than sent as empty values, so the server applies its
		// own defaults.
		Map<String, String> values = new HashMap();
		if (page != null) {
			values.put("page", page);
		}
		if (pageSize != null) {
			values.put("pageSize", pageSize);
		}
		if (orderBy != null) {
			values.put("orderBy", orderBy);
		}
		if (name != null) {
			values.put("name", name);
		}

		// The anonymous class above makes method equal "listCode". Renaming this Java method
		// changes the remote call name.
		Result result = con.requestPost(method, values);
		if (!result.isSuccess()) {
			throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
		}
		// Builds the result from the whole response object, not from the parsed rows, so the list
		// layout is left to Code.toObjects.
		return Code.toObjects(result.getJsonObject());
	}

	/**
	 * Get code
	 * 
	 * @param code code
	 * @param name name
	 * @return {@link Code}
	 */
	public Code getCode(String code, String name) {
		// the request method is named after this method
		final String method = new Object() {
		}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap();
		if (code != null) {
			values.put("code", code);
		}
		if (name != null) {
			values.put("name", name);
		}

		// The remote call name is taken from this method's own name ("getCode"), so renaming the
		// method changes the request.
		Result result = con.requestPost(method, values);
		if (!result.isSuccess()) {
			throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
		}
		// If the response has no rows, getData(0) returns an empty map, and that is what
		// Code.toObject receives.
		return Code.toObject(result.getData(0));
	}
}
