/*
 * Serializable group type that declares no fields or behavior of its own.
 */
package com.quaredex.xedrm.api.domain;

import java.io.Serializable;

public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	
}
