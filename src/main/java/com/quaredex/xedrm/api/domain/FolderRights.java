/*
 * Holds one right of a security profile: a group, a level, two flags and a limit date.
 * Implementing JSONAware lets json-simple write it as a nested JSON object when it sits inside a
 * list or map.
 */
package com.quaredex.xedrm.api.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One right of an element's security profile, written as a JSON object by saveRights.
 */
public class FolderRights implements JSONAware {
	private String privGroup;
	private String rightLevel;
	private boolean inDefault;
	private boolean tempPriv;
	private String limitedDate;

	public String getPrivGroup() {
		return privGroup;
	}

	public void setPrivGroup(String privGroup) {
		this.privGroup = privGroup;
	}

	public String getRightLevel() {
		return rightLevel;
	}

	public void setRightLevel(String rightLevel) {
		this.rightLevel = rightLevel;
	}

	public boolean isInDefault() {
		return inDefault;
	}

	public void setInDefault(boolean inDefault) {
		this.inDefault = inDefault;
	}

	public boolean isTempPriv() {
		return tempPriv;
	}

	public void setTempPriv(boolean tempPriv) {
		this.tempPriv = tempPriv;
	}

	public String getLimitedDate() {
		return limitedDate;
	}

	public void setLimitedDate(String limitedDate) {
		this.limitedDate = limitedDate;
	}

	/**
	 * The keys repeat the field names. Null strings are written as JSON null, and the flags are
	 * written as JSON booleans rather than strings.
	 */
	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("privGroup", privGroup);
		obj.put("rightLevel", rightLevel);
		obj.put("inDefault", inDefault);
		obj.put("tempPriv", tempPriv);
		obj.put("limitedDate", limitedDate);
		return obj.toJSONString();
	}
}
