package com.quaredex.xedrm.api.action.tracking;

import java.io.Serializable;

public enum ActionStatus {
	/** 새로 생성되었음. */
	New,	//1
	
	/** 실행 대기중. */
	Pending,	//2
	
	/** 실행 중. */
	Running,	//3
	
	/** 실행이 성공적으로 완료된 상태. */
	Completed,	//4
	
	/** 사용자에 의해 작업이 중지된 상태. */
	Cancelled,	//5
	
	/** 작책이 예외에 의해 실패한 상태. */
	Failed,	//6
	
	/** 작업의 실행이 불가능한 상태.(결재상태의 ACtion일 경우) */
	Declined;	//7
	
	/**
	 * A null status maps to New; any other value must be a String naming a constant exactly, or
	 * the cast or lookup throws.
	 */
	public static ActionStatus valueOf(Serializable status) {
		if (status == null)
			return New;
		return valueOf((String) status);
	}
	
	/**
	 * True for the four terminal states; New, Pending, Running and null give false.
	 */
	public static boolean isStopped(ActionStatus status) {
		if (status == Completed || status == Failed || status == Cancelled || status == Declined)
			return true;
		return false;
	}
}
