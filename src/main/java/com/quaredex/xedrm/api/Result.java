package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.resp.AbstractBizException;
import com.quaredex.xedrm.api.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Request Result
 */
public class Result {
	
	private String returnCode;
	private String errorMessage;
	private List<Map<String, Object>> data = new ArrayList();
	private String message;
	private JSONObject jsonObject;

	
	/**
	 * Constructor
	 */
	public Result() {
		// The no-arg constructor counts as success, but it leaves jsonObject null, so toString()
		// returns null.
		this.returnCode = "0";
	}
	
	/**
	 * Constructor to set error code and message
	 * 
	 * @param returnCode error code
	 * @param errorMessage message
	 */
	public Result(String returnCode, String errorMessage) {
		this.returnCode = returnCode;
		this.errorMessage = errorMessage;
		makeJson(this.returnCode, this.errorMessage);
	}
	
	/**
	 * BizException is set
	 *  
	 * @param e BizException
	 */
	public Result(AbstractBizException e) {
		this.returnCode = e.getCode();
		this.errorMessage = e.getMessage();
		makeJson(this.returnCode, this.errorMessage);
	}
	
	/**
	 * Error JSON string genrate
	 * 
	 * @param returnCode error code
	 * @param errorMessage message
	 */
	private void makeJson(String returnCode, String errorMessage) {
		JSONObject jsonObject = new JSONObject();
				
		jsonObject.put("errcode", returnCode);
		jsonObject.put("errmsg", errorMessage);
		
		this.jsonObject = jsonObject;
	}
	
	/**
	 * JSON String set to property
	 *  
	 * @param jsonStr JSON String
	 */
	public Result(String jsonStr) {
		message = jsonStr;
		
		try {
			JSONParser jsonParser = new JSONParser();
			
			// Parsing assumes the top level is an object, so a JSON array or bare value fails here
			// with ClassCastException, not ParseException.
			jsonObject = (JSONObject) jsonParser.parse(jsonStr);
			
			// errcode and errmsg must be JSON strings, otherwise the cast throws. A missing
			// errcode leaves returnCode null, so isSuccess() returns false.
			returnCode = (String) jsonObject.get("errcode");
			errorMessage =  (String) jsonObject.get("errmsg");
			
			JSONObject row;
			Map<String, Object> prop;
			
			JSONArray dataArray = (JSONArray) jsonObject.get("list");
			
			// Without a "list" array, data stays empty and getCount() returns 0, but errcode and
			// errmsg are already set.
			if (dataArray == null) {
				return;
			}
			
			for (int i = 0; i < dataArray.size(); i++) {
				prop = new HashMap();
				
				row = (JSONObject) dataArray.get(i);
				
				// Each row is copied into its own HashMap, so later edits to data do not touch
				// jsonObject.
				prop.putAll(row);
				
				data.add(prop);
			}
		} catch (ParseException e) {
			// Only syntax errors are turned into XAPIException. Cast failures on the parsed values
			// still escape as ClassCastException.
			throw new XAPIException(e.getClass().getSimpleName(), "invalid return value.");
		}
	}
	
	/**
	 * Returns data row count
	 * 
	 * @return count
	 */
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Returns data
	 * 
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getData() {
		return data;
	}

	/**
	 * Returns data
	 *  
	 * @param row data row index : 0 ~
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getData(int row) {
		// Indexes past the end give an empty map instead of throwing, but a negative index still
		// throws from List.get.
		if (this.getCount() > row) {
			return data.get(row);
		}
		
		return new HashMap();
	}
	
	/**
	 * Column data type is String
	 * 
	 * @param row data row index : 0 ~
	 * @param column Column name
	 * @return String
	 */
	public String getColumnAsString(int row, String column) {
		if (this.getCount() > row) {
			Map<String, Object> rowData = data.get(row);
			
			return (String) rowData.get(column);
		}
		
		return null;
	}
	
	/**
	 * Column data type is boolean
	 * 
	 * @param row data row index : 0 ~
	 * @param column Column name
	 * @return boolean
	 */
	public boolean getColumnAsBoolean(int row, String column) {
		// Unlike the String getter, an out-of-range row throws. A missing column or a non-Boolean
		// value also throws when unboxed.
		Map<String, Object> rowData = data.get(row);
		
		return (boolean) rowData.get(column);
	}
	
	/**
	 * Returns return value is String
	 * 
	 * @return return code
	 */
	public String getReturnCode() {
		return returnCode;
	}
	
	/**
	 * Returns return value is Integer
	 * 
	 * @return return code, -1 if not numeric
	 */
	public int getReturnCodeAsInt() {
		// "12" gives 12. A null or non-numeric code gives -1, which cannot be told apart from a
		// real -1 code.
		if (Util.isNumeric(returnCode)) {
			return Integer.valueOf(returnCode);
		}
		
		return -1;
	}
	
	/**
	 * Request success, failed check
	 * 
	 * @return if Request success true, otherwise false
	 */
	public boolean isSuccess() {
		// Success needs a numeric code equal to SUCCESS, so "0" passes while null, "" and "ok"
		// fail.
		if (!Util.isNumeric(returnCode) || XAPIException.SUCCESS != Integer.valueOf(returnCode)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns error message
	 * 
	 * @return error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns message generated during Request
	 * 
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns JSONObject
	 * 
	 * @return JSONObject
	 */
	public Map getJsonObject() {
		return jsonObject;
	}
	
	/**
	 * Set JSONObject
	 * 
	 * @param obj JSONObject
	 */
	public void setJsonObject(JSONObject obj) {
		this.jsonObject = obj;
	}

	/**
	 * Set message
	 * 
	 * @param message message
	 */
	protected void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		if (jsonObject == null) {
			return null;
		}
		
		return jsonObject.toString();
	}
}
