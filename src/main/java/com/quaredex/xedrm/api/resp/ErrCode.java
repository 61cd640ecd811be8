package com.quaredex.xedrm.api.resp;

/**
 * Error codes of the client's own checks; each constant's name is the code itself.
 */
public enum ErrCode {
	/** empty value */
	ERR_0001,
	/** invalid or missing value */
	ERR_0004,
	/** no element at the path */
	FOL0003;
}
