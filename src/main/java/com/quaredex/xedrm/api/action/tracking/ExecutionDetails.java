package com.quaredex.xedrm.api.action.tracking;

import com.quaredex.xedrm.api.Result;
import com.quaredex.xedrm.api.XAPIException;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 특정 Action의 실행 상태에 대한 정보를 제공하는 클래스.
 */
public class ExecutionDetails implements Serializable {
	private static final long serialVersionUID = 8002491363996364589L;
	/**
	 * Transient, and never set here, so both stay null unless assigned elsewhere.
	 */
	private transient String actionId, actionType;
	private String errCode = "0";
	private Date startedAt;
	private boolean cancelRequested;
    private long successCount = 0;
    private long failureCount = 0;
    private ActionStatus status;
    private String message, name;
    /**
     * Transient: after deserialization both counts come back as zero.
     */
    private transient long processCount =0, totalCount = 0;
    private long totalSize = 0;
    private Map data = new HashMap();	//아래에 명시한 내용 외에 추가적으로 더 알고 싶은 상태 정보.

	public ExecutionDetails(Result rs) {
		// A missing result or a result without a JSON object is rejected with NO_RESULT instead of
		// building an empty object.
		if(rs ==null ) throw new XAPIException(XAPIException.NO_RESULT, "");
		Map m = rs.getJsonObject();
		if( m ==null ) {
			throw new XAPIException(XAPIException.NO_RESULT, "");
		} else {
			// A missing "status" key becomes the text "null", which matches no constant, so
			// valueOf throws.
			status =  ActionStatus.valueOf(String.valueOf(m.get("status")));
			name = String.valueOf(m.get("name"));
			message = String.valueOf(m.get("message"));
			if(m.get("startedAt")!=null){
				// startedAt is read as epoch milliseconds, e.g. "1000" gives one second after the
				// epoch.
				startedAt = new Date(new Long(String.valueOf(m.get("startedAt"))));
			}
			// Both counts must be present and parse as int; a missing key gives "null" and a
			// NumberFormatException.
			processCount = new Integer(String.valueOf(m.get("processCount")));
			totalCount = new Integer(String.valueOf(m.get("totalCount")));
			// errCode keeps its default "0" unless the response has "errcode".
			if(m.get("errcode")!=null) {
				errCode = String.valueOf(m.get("errcode"));
			}
			
			// The whole response map is copied, including the keys already read into fields.
			data.putAll(m);
		}
	}

	/**
	 * Action의 타입을 리턴한다.
	 * @return Action의 타입(FileInfo와 같이 정의된 상수값)
	 */
	public String getActionType() {
		return actionType;
	}

	/**
	 * Action의 식별자를 리턴한다.
	 * @return Action의 식별자
	 */
	public String getActionId() {
		return actionId;
	}

	/**
	 * Action의 실행이 시작된 시간을 리턴한다.
	 * @return Action의 실행이 시작된 시간
	 */
	public Date getStartedAt() {
		return startedAt;
	}

	/**
	 * 작업 취소가 요청되었는지 리턴한다.
	 * @return 요청 여부
	 */
	public boolean isCancelRequested() {
		return cancelRequested;
	}

	/**
	 * Action의 현재 상태를 리턴한다.
	 * @return Action의 현재 실행 상태(ActionStatus의 상수들을 참조)
	 */
	public ActionStatus getStatus() {
		return status;
	}

	/**
	 * Action의 실행 상태 관련하여 상세한 설명을 리턴한다.
	 * @return Action의 실행 상태에 대한 상세한 설명
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Action의 실행 상태와 관련된 의미있는 정보를 Map으로 리턴한다.
	 * @return Action의 실행 상태와 관련된 의미있는 정보를 담고 있는 Map
	 */
	public Map getData() {
		return data;
	}
	
	public long getProcessCount(){
		return processCount;
	}
	
	public long getTotalCount(){
		return totalCount;
	}
	
	public String getName(){
		return name;
	}
	
	public String getErrCode(){
		return errCode;
	}
	
	public long getSuccessCount(){
		return successCount;
	}
	
	public long getFailureCount(){
		return failureCount;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Adds to the running total; no check against overflow or negative sizes.
	 */
	public void addTotalSize(long size) {
		totalSize += size;
	}
}
