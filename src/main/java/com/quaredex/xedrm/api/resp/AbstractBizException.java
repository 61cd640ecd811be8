package com.quaredex.xedrm.api.resp;

/**
 * Business exception carrying an error code, which a Result takes as its return code.
 */
public abstract class AbstractBizException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	/**
	 * Constructor to set error code and message
	 * 
	 * @param code error code
	 * @param message error message
	 */
	public AbstractBizException(String code, String message) {
		// The code is kept apart from the message, and getMessage returns only the message.
		super(message);
		this.code = code;
	}

	/**
	 * Return error code
	 * 
	 * @return code
	 */
	public String getCode() {
		return code;
	}
}
