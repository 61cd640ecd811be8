package com.quaredex.xedrm.api;

/**
 * Exception definition
 */
public class XAPIException extends RuntimeException { 

	/**
	 * Kept fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 3787143176461219632L;

	/**
	 * These constants are public and not final, so reassigning SUCCESS changes what
	 * Result.isSuccess() accepts.
	 */
	public static int SUCCESS = 0;
	public static int INVALID_SESSION = -100;
	public static int NO_RESULT = -101;	

	/**
	 * Captured when the instance is created, so the single-argument constructor reports the
	 * success code "0" even though it is an error.
	 */
	private String errorCode = String.valueOf(SUCCESS);

	/**
	 * Constructor
	 * 
	 * @param msgId Error Message
	 */
	public XAPIException(String msgId) {
		super(msgId);
	}
	
	/**
	 * Constructor to set error code and message
	 * 
	 * @param errorCode error code
	 * @param msgId error message
	 */
	public XAPIException(int errorCode, String msgId) {
		super(msgId);
		this.errorCode = String.valueOf(errorCode);
	}
	
	/**
	 * Constructor to set error code and message
	 * 
	 * @param errorCode error code
	 * @param msgId error message
	 */
	public XAPIException(String errorCode, String msgId) {
		super(msgId);
		this.errorCode = errorCode;
	}

	/**
	 * Return error code
	 * 
	 * @return errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

}
