package com.quaredex.xedrm.api.resp;

/**
 * Business exception for a check that the client makes before sending a request.
 */
public class BizCheckedException extends AbstractBizException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor to set error code and message
	 * 
	 * @param code error code
	 * @param message error message
	 */
	public BizCheckedException(ErrCode code, String message) {
		// The constant's name becomes the code, so ErrCode.FOL0003 gives "FOL0003".
		super(code.toString(), message);
	}
}
