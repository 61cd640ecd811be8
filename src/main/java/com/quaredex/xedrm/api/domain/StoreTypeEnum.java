package com.quaredex.xedrm.api.domain;

/**
 * Kinds of store that getFileFolderList lists by type.
 */
public enum StoreTypeEnum {
	/**
	 * getType gives the text sent to the server, not the constant's name.
	 */
	BOOKMARK("bookmark");

	private final String type;

	StoreTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
