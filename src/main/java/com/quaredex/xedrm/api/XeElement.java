package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.action.tracking.ActionStatus;
import com.quaredex.xedrm.api.action.tracking.ExecutionDetails;
import com.quaredex.xedrm.api.domain.Document;
import com.quaredex.xedrm.api.domain.Element;
import com.quaredex.xedrm.api.domain.FolderRights;
import com.quaredex.xedrm.api.domain.StoreTypeEnum;
import com.quaredex.xedrm.api.resp.BizCheckedException;
import com.quaredex.xedrm.api.resp.ErrCode;
import com.quaredex.xedrm.api.util.Util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * <p>
 * XEDrm API 유형별클래스
 * </p>
 * <ul>
 * <li>도큐먼트 정보 수정, 복구 
 * <li>히스토리, 북마크 , 공유링크(공유문서) 생성 
 * <li>압축파일 생성
 * <li>권한 변경  
 * <li>문서풀텍스트 분석
 * </ul><br>
 */
public class XeElement {
	/** 날짜 형식 */
	public String dateFormat = "yyyy-MM-dd";
	/** 제외처리 도큐먼트 추출 API */
	private String exportBypassApi = "approval/exportBypass";
	private String contextMenuApi = "contextMenu";
	/** Default wait time for async job */
	protected static long ASYNC_DEFAULT_WAIT_TIME =  1000L;

	protected XeConnect con;

	private String getFolderByPathApi = "getFolderByPath";
	
	public XeElement(XeConnect con) {
		this.con = con;
		
	}
	/**
	 * 삭제된 도큐먼트 로 복원(원래 폴더에복원)
	 * @param elementId 복원할도큐먼트 아이디
	 * @return result
	 */
	public Result restore(String elementId) {
		return restore(elementId, null);
	}
	/**
	 * 삭제된 도큐먼트 로 복원(지정폴더에복원)
	 * @param elementId 복원할도큐먼트 아이디
	 * @param folderId 복원할 폴더 아이디
	 * @return result
	 */
	public Result restore(String elementId, String folderId) {

		// The endpoint name is taken from this method's own name through an anonymous class, so
		// renaming the method changes the request path sent to the server.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("docId", elementId);
		if (folderId != null)
			values.put("folderId", folderId);
		return con.requestPost(name, values);
	}
	/**
	 * 휴지통비우기 
	 * @return result
	 */
	public Result deleteTrash() {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		return con.requestPost(name, values);
	}
	/**
	 * 현위치에 도큐먼트 이름중복여부 확인
	 * @param parentId 부모폴더id
	 * @param fileName 파일명
	 * @return result
	 */
	public Result checkUniqueName(String parentId, String fileName) {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("parentId", parentId);
		values.put("fileName", fileName);
		return con.requestPost(name, values);
	}
	/**
	 * 도큐먼트 히스토리 조회
	 * @param elementId 도큐먼트 아이디
	 * @return result
	 */
	public Result getHistory(String elementId) {
		return getHistory(elementId, null, null);
	}
	/**
	 * 도큐먼트 히스토리 조회
	 * @param elementId 도큐먼트 아이디
	 * @param page 가져올 페이지 
	 * @param pageSize 가져올 페이지크기
	 * @return result
	 */
	public Result getHistory(String elementId, String page, String pageSize) {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("docId", elementId);
		if (page != null)
			values.put("page", page);
		if (pageSize != null)
			values.put("pageSize", pageSize);
		return con.requestPost(name, values);
	}
	/**
	 * 북마크 조회
	 * @return result
	 */
	public Result listBookmark() {

		String name = "getFileFolderList";

		Map<String, String> values = new HashMap<String, String>();
		values.put("type", StoreTypeEnum.BOOKMARK.getType());
		return con.requestPost(name, values);
	}
	/**
	 * 북마크등록
	 * @param elementId 북마크등록할 도큐먼트 아이디
	 * @param type 폴더, 문서여부 (Folder = "1" Document="0")
	 * @return result
	 */
	public Result addBookmark(String elementId, String type) {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("srcId", elementId);
		// Any value other than "1" is sent as "0", so only "1" selects a folder bookmark. A null
		// type throws NullPointerException here.
		if (type.equals("1"))
			values.put("type", "1");
		else
			values.put("type", "0");
		return con.requestPost(name, values);
	}
	/**
	 * 북마크 삭제
	 * @param eid 북마크 아이디
	 * @param type (Folder = "1" Document="0")
	 * @return result
	 */
	// Controller name : deleteBookmark 사용
	public Result deleteBookmark(String eid, String type) {

		// The endpoint name is this method's own name; the type argument is not sent.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("eid", eid);
		return con.requestPost(name, values);
	}	
	/**
	 * 공유 URL 정보 조회
	 * @param elementId 도큐먼트아이디
	 * @param url 는 자식문서포함 여부
	 * @return result
	 */
	public Result getShareURLInfo(String elementId, String url) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("elementId", elementId);
		values.put("url", url);
			return con.requestPost("service/share/get", values, false);
	}
	/**
	 * 공유 URL 생성
	 * @param elementId 도큐먼트아이디
	 * @param version 자식문서 포함여부
	 * @param privs  권한 그룹명, 권한, 다운로드제한 설정값을 List<Map<String, Object>> 변수로 가져옴
	 * ex> List<Map<String, Object>> privs = new ArrayList<Map<String, Object>>();
	 * 		Map<String, Object> priv = new HashMap<String, Object>();
	 * 		priv.put("privGroup","dm_applicant");						//공유대상 그룹명
	 * 		priv.put("rightLevel", 3);									//권한
	 * 		priv.put("downloadLimit", 1);								//다운로드 제한 여부 (0 = N 1 = Y)
	 * 		priv.put("downloadCount", 10);								//다운로드 제한 시 다운로드 제한 횟수 
	 * @return result
	 */
	public Result createShareURL(String elementId, String version, List<Map<String, Object>> privs) {
		// A share URL is a share with url="true" and no expiry or download count.
		return createShare(elementId, Boolean.toString(true), version, null, null, privs);
	}	
	
	/**
	 * 공유문서 생성
	 * @param elementId 도큐먼트아이디
	 * @param version 자식문서 포함여부
	 * @param expired 만료일자(yyyymmdd)
	 * @param count 다운로드 제한횟수
	 * @param privs  권한 그룹명, 권한, 다운로드제한 설정값을 List<Map<String, Object>> 변수로 가져옴
	 * ex> List<Map<String, Object>> privs = new ArrayList<Map<String, Object>>();
	 * 		Map<String, Object> priv = new HashMap<String, Object>();
	 * 		priv.put("privGroup","dm_applicant");						//공유대상 그룹명
	 * 		priv.put("rightLevel", 3);									//권한
	 * 		priv.put("downloadLimit", 1);								//다운로드 제한 여부 (0 = N 1 = Y)
	 * 		priv.put("downloadCount", 10);								//다운로드 제한 시 다운로드 제한 횟수 
	 * @return result
	 */
	public Result createShare(String elementId, String version, String expired, String count, List<Map<String, Object>> privs) {
		// A share document is a share with url="false".
		return createShare(elementId, Boolean.toString(false) ,version, expired, count, privs);
	}	
	/**
	 * 공유링크 또는 공유문서 생성 
	 * @param elementId
	 * @param isUrl
	 * @param version
	 * @param expired
	 * @param count
	 * @param privs
	 * @return result
	 */	
	private Result createShare(String elementId, String isUrl, String version, String expired, String count, List<Map<String, Object>> privs) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("elementId", elementId);
		if (isUrl != null)
			values.put("url", isUrl);		
		if (version != null)
			values.put("version", version);
		if (expired != null)
			values.put("expired", expired);
		if (count != null)
			values.put("count", count);
		
		// The privileges list goes in the JSON body as {"privs": [...]}, while the scalar fields
		// travel as query parameters of the URL built with the session id.
		Map priv = new HashMap<String, Object>();
		priv.put("privs", privs);
		String body = JSONObject.toJSONString(priv);
			
		return con.requestPost(con.makeGetURL("service/share/create", values, con.getSid()), body, false);
			
	}	
	/**
	 * 공유링크삭제
	 * @param elementId 도큐먼트아이디
	 * @param isUrl 는 자식문서포함 여부
	 * @return result
	 */
	public Result deleteShareUrl(String elementId, String isUrl) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("elementId", elementId);
		values.put("url", isUrl);
		return con.requestPost("service/share/delete", values, false);
	}	
	/**
	 * 도큐먼트의 fulltext 분석을 수행하려면 본 REST API를 호출 한다. 
	 * @param elementIds 
	 * @return result
	 */
	public Result analyze(List<String> elementIds) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", Util.toMutivalue(elementIds));
		return con.requestPost("service/analyze", values, false);
	}
	/**
	 * 
	 * @param elementId
	 * @param type
	 * @return result
	 */
	public Result contextMenu(String elementId, String type) {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() {}.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("srcId", elementId);
		values.put("type", type);
		return con.requestPost(name, values);
	}
	
	

	
	/**
	 * XEDrm 도큐먼트 조회
	 * 
	 * @param param 탐색조건정보를 Map<String<String, String>> 변수로 가져옴
	 * ex> Map<String, String> param = new HashMap<String, String>();
	 *   param.put("basicSearchRequests", "[{\"value\":\"test\",\"searchFieldNames\":\"attr\",\"attrNames\":\"object_name\"}]");		//검색조건 입력 -> json string 사용
	 *   param.put("attrValueList", "{\"attribute\":[{\"values\":null,\"name\":\"createdAtTo\"},{\"values\":[\"2018-08-15\"],\"name\":\"createdAtFrom\"}]}");		//조회기간 검색
	 * @return result
	 */ 
	public Result searchDoc(Map<String, String> param) {
		
		// Delegates with null orderBy and dir, which are then left out of the request.
		return searchDoc(param, null, null);
	}
	/**
	 * <p>
	 * XEDrm 도큐먼트 조회
	 * </p>
	 * 
	 * @param param 탐색조건정보를 Map<String<String, String>> 변수로 가져옴
	 * ex> Map<String, String> param = new HashMap<String, String>();
	 *  param.put("basicSearchRequests", "[{\"value\":\"test\",\"searchFieldNames\":\"attr\",\"attrNames\":\"object_name\"}]");		//검색조건 입력 -> json string 사용
	 *  param.put("attrValueList", "{\"attribute\":[{\"values\":null,\"name\":\"createdAtTo\"},{\"values\":[\"2018-08-15\"],\"name\":\"createdAtFrom\"}]}");		//조회기간 검색
	 * @param orderBy 정렬기준 (attr name)
	 * @param dir 정렬순서  asc or desc
	 * @return result
	 */ 
	public Result searchDoc(Map<String, String> param, String orderBy, String dir) {
		
		Map<String, String> req = new HashMap<String, String>();
		
		String str = JSONObject.toJSONString(param);
		req.put("param", str);
		if (orderBy != null)
			req.put("orderBy", orderBy);
		if (dir != null)
			req.put("dir", dir);
		
		return con.requestPost("searchDoc", req);
	}

	/**
	 * searchDoc
	 * 
	 * @param param
	 * @param orderBy
	 * @param dir
	 * @param page
	 * @param pageSize
	 * @param attributes
	 * @return result
	 */
	 public Result searchDoc(Map<String, String> param, String orderBy, String dir, String page, String pageSize, String attributes) {
		
		// Unlike the three-argument overload, null paging and sort values are put into the map as
		// well, not skipped.
		Map<String, String> req = new HashMap<String, String>();
		
		String str = JSONObject.toJSONString(param);
		req.put("param", str);
		req.put("orderBy", orderBy);
		req.put("dir", dir);
		req.put("page", page);
		req.put("pageSize", pageSize);
		req.put("attributes", attributes);
		
		return con.requestPost("searchDoc", req);
	}
	
	
	/**
	 * searchDoc
	 * 
	 * @param param
	 * @param searchOption
	 * @return result
	 */
	public Result searchDoc(Map<String, String> param, Map<String, String> searchOption) {
		
		String str = JSONObject.toJSONString(param);
		// A supplied searchOption map is changed in place; any "param" key it already held is
		// overwritten.
		if(searchOption == null ) {
			searchOption = new HashMap<String, String>();
			searchOption.put("param", str);
		}else {
			searchOption.put("param", str);
		}
		return con.requestPost("searchDoc", searchOption);
		
	}

	
	/**
	 * xedrm 도큐먼트 조회
	 * 
	 * @param folderId 최상위폴더 아이디
	 * @param searchName 검색
	 * @param folderType 검색폴더 
	 * @param values attributes 조회할 추가 attribute값
	 * @return result
	 */
	public List<Document> searchDoc(String folderId, String searchName, String folderType, Map<String, String> values) {
		// The endpoint name is this method's own name, "searchDoc", shared with the other
		// overloads that pass it literally.
		String name = new Object() {
		}.getClass().getEnclosingMethod().getName();

		// When the caller passes a map, it is filled in place, so the caller sees the added search
		// keys afterwards.
		if (values == null)
			values = new HashMap<String, String>();

		if (searchName != null)
			values.put("object_name", searchName);
		if (folderId != null)
			values.put("r_folder_id", folderId);
		if (folderType != null)
			values.put("folderType", folderType);

		Result result = con.requestPost(name, values);
		// Unlike most methods here, failure is raised as XAPIException instead of being returned.
		if (result.isSuccess() == false)
			throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
		return Document.toObjects(result.getJsonObject());
	}

	/**
	 * 전체text 문서검색
	 * 
	 * @param page
	 * @param pageSize
	 * @param take
	 * @param skip
	 * @param name
	 * @return result
	 */
	public List<Document> searchFullDoc(String page, String pageSize, String take, String skip, String name) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("page", page);
		values.put("pageSize", pageSize);
		values.put("take", take);
		values.put("skip", skip);
		values.put("name", name);

		Result result = con.requestPost("searchFullDoc", values);
		// Failure is raised as XAPIException instead of being returned.
		if (result.isSuccess() == false)
			throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
		return Document.toObjects(result.getJsonObject());
	}
	/**
	 * 다건 압축처리
	 * @param docId 도큐먼트아이디 리스트
	 * @param folderId 압축대상 폴더아이디
	 * @param targetName 압축파일 이름 
	 * @param password 암호화 패스워드
	 * @return result
	 */
	public Result zip(String docId, String folderId, String targetName, String password) {

		// The endpoint name is "zip", the same request as the five-argument zip overload.
		String name = new Object() { }.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();

		if(docId!=null)
			values.put("docId", docId);
		if(folderId!=null)
			values.put("folderId", folderId);
		if(targetName!=null)
			values.put("targetName", targetName);
		if(password!=null)
			values.put("password", password);
		
		return con.requestPost(name, values);
	}	
	
	/**
	 * 다건 압축처리(비동기)
	 * @param docId 도큐먼트아이디 리스트
	 * @param folderId 압축대상 폴더아이디
	 * @param targetId 압축파일 저장 폴더아이디
	 * @param targetName 압축파일 이름 
	 * @param password 암호화 패스워드
	 * @param isWait wait 여부
	 * @return result
	 */
	public Result zipAsync(String docId, String folderId,String targetId, String targetName, String password, boolean isWait) {

		// The endpoint name is this method's own name; renaming the method renames the request.
		String name = new Object() { }.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();

		if(docId!=null)
			values.put("docId", docId);
		if(folderId!=null)
			values.put("folderId", folderId);
		if(targetId!=null)
			values.put("targetId", targetId);
		if(targetName!=null)
			values.put("targetName", targetName);
		if(password!=null)
			values.put("password", password);
		
		Result r = con.requestPost(name, values);
		
		// Waits only when the submit succeeded; a failed submit is returned as-is even if isWait
		// is true.
		if(isWait) {
			if(r.isSuccess()) {
				// If the response has no actionId, String.valueOf turns the null into the text
				// "null", and polling runs with that id.
				String actionId = String.valueOf(r.getJsonObject().get("actionId"));
				return getStatusForAction(actionId, ASYNC_DEFAULT_WAIT_TIME);
			}
		}
		
		return r;
	}	
	
	/**
	 * 작업이 실행중이 아닐 때까지 waitMillis 간격으로 상태를 조회
	 */
	protected Result getStatusForAction(String actionId, long waitMillis) {
		
		Map<String, String> values = new HashMap<String, String>();
		values.put("actionId", actionId);

		Result r = null;
		// Polls with no attempt limit: loops until the status is anything other than Running, or
		// until the thread is interrupted; an action that stays Running blocks the caller until then.
		while(true) {
			r = con.requestPost("action/getStatus", values);
			ExecutionDetails ex = new ExecutionDetails(r);
			if(ActionStatus.Running != ex.getStatus()) {
				break;
			}
			
			// An interrupt ends the wait: the flag is restored and the last status is returned.
			try {
				Thread.sleep(waitMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		return r;
	}
	
	
	/**
	 * 대상문서에 대한 권한 정보 조회
	 * @param elementId 대상문서아이디
	 * @return result
	 */
	public Result getRights(String elementId) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("elementId", elementId);
		return con.requestPost("getRights", values);
	}
	/**
	 * 대상문서에 대한 권한 정보 변경
	 * @param elementId 대상문서아이디
	 * @param securityProfile 권한코드
	 * @param folderRights<br>
	 * List<FolderRights> list = new ArrayList<FolderRights>();<br>
	 * 	FolderRights rights = new FolderRights();<br>
	 * 	rights.setPrivGroup("dm_alias");<br>
	 * 	rights.setRightLevel("1");<br>
	 * 	rights.setInDefault(true);<br>
	 * 	rights.setTempPriv(false);<br>
	 * 	rights.setLimitedDate(null);<br>
	 * 	list.add(rights);<br>
	 * 	rights = new FolderRights();<br>
	 * 	rights.setPrivGroup("dm_prohibited");<br>
	 * 	rights.setRightLevel("0");<br>
	 * 	rights.setInDefault(false);<br>
	 * 	rights.setTempPriv(false);<br>
	 * 	rights.setLimitedDate(null);<br>
	 * 	list.add(rights);<br>
	 * @return result
	 */
	public Result saveRights(String elementId, String securityProfile, List<FolderRights> folderRights) {
		 
		// Produces a body of the form {"elementId": ..., "securityProfile": {"aclId": ...,
		// "rights": [...]}}, sent as a raw string.
		Writer writer = new StringWriter();
        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        
        root.put("securityProfile", data);
        root.put("elementId", elementId);
        
        data.put("aclId", securityProfile);
        data.put("rights", folderRights);
        
        try {
			JSONObject.<Map<String, Object>>writeJSONString(root, writer);
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
        
		return con.requestPost("saveRights", writer.toString());
	}

	
	
	/**
	 * 대상문서에 대한 권한 정보 변경
	 * @param elementId 대상문서아이디
	 * @param securityProfile 권한코드
	 * @param folderRights<br>
	 * List<FolderRights> list = new ArrayList<FolderRights>();<br>
	 * 	FolderRights rights = new FolderRights();<br>
	 * 	rights.setPrivGroup("dm_alias");<br>
	 * 	rights.setRightLevel("1");<br>
	 * 	rights.setInDefault(true);<br>
	 * 	rights.setTempPriv(false);<br>
	 * 	rights.setLimitedDate(null);<br>
	 * 	list.add(rights);<br>
	 * 	rights = new FolderRights();<br>
	 * 	rights.setPrivGroup("dm_prohibited");<br>
	 * 	rights.setRightLevel("0");<br>
	 * 	rights.setInDefault(false);<br>
	 * 	rights.setTempPriv(false);<br>
	 * 	rights.setLimitedDate(null);<br>
	 * 	list.add(rights);<br>
	 * @param privGroupList<br> 권한 그룹 정보 <br>
	 * ex> List<Map<String, Object>> privGroupList = new  ArrayList<Map<String, Object>>();		//create detailed rights
	 *  Map<String , Object> data1 = new HashMap<String, Object>();
	 *  data1.put("privGroup", "Rms-20211029_99218");		//rms security group
	 *  data1.put("rightLevel","4");						// 권한 등급 4 = 쓰기, 5 = 폴더쓰기 
	 *  data1.put("levelDetail", null);						//level 값
	 *  data1.put("itemRights", null);						//item 값(R/W/D/U 중 하나)
	 *  data1.put("securityProfileCreate", "Rms-20211029_99218");				//rms pseudo detailed security code
	 *  data1.put("securityProfileDelete", "Rms-20211029_99218");
	 *  data1.put("securityProfileUpdate", "Rms-20211029_99218");
	 *  data1.put("securityProfileRead", "Rms-20211029_99218");                    
	 *  data1.put("inDefault", false);						//상속여부
	 *  data1.put("tempPriv", false);						//임시권한 여부
	 *  data1.put("limitedDate", "");						//만료일자(empty 시 무기한)
	 *  data1.put("extendedLimit", false);					//만료일 연장 여부
	 *  privGroupList.add(data1);
	 * @return result
	 */
	public Result saveRights(String elementId, String securityProfile, List<FolderRights> folderRights, List<Map<String, Object>> privGroupList) {
		 
		Writer writer = new StringWriter();
        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        
        root.put("securityProfile", data);
        root.put("elementId", elementId);
        
        data.put("aclId", securityProfile);
        data.put("rights", folderRights);
        data.put("privGroup", privGroupList);
        
        try {
			JSONObject.<Map<String, Object>>writeJSONString(root, writer);
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
        
		return con.requestPost("saveRights", writer.toString());
	}
	
	
	/**
	 * 권한정보 변경(개인/부서의 대상문서에 대한읽기권한변경)
	 * @param elementId 대상문서아이디
	 * @param securityProfile 권한코드
	 * @param folderRights<br>
	 * 개인 권한정보<br>
	 * ex> List<Map<String, Object>> folderRights = new ArrayList<Map<String, Object>>();		//create detailed rights
	 *  Map<String , Object> data1 = new HashMap<String, Object>();
	 *  data1.put("privGroup", "Rms-20211029_99218");		//rms security group
	 *  data1.put("rightLevel","4");						// 권한 등급 4 = 쓰기, 5 = 폴더쓰기 
	 *  data1.put("levelDetail", null);						//level 값
	 *  data1.put("itemRights", null);						//item 값(R/W/D/U 중 하나)
	 *  data1.put("securityProfileCreate", "Rms-20211029_99218");	//rms pseudo detailed security code
	 *  data1.put("securityProfileDelete", "Rms-20211029_99218");
	 *  data1.put("securityProfileUpdate", "Rms-20211029_99218");
	 *  data1.put("securityProfileRead", "Rms-20211029_99218");                    
	 *  data1.put("inDefault", false);						//상속여부(폴더에만 해당)
	 *  data1.put("tempPriv", false);						//임시권한 여부
	 *  data1.put("limitedDate", "");						//만료일자(empty 시 무기한)
	 *  data1.put("extendedLimit", false);					//만료일 연장 여부
	 *  folderRights.add(data1);
	 * @return result
	 */
	public Result saveRightsSimple(String elementId, String securityProfile, List<Map<String, Object>> folderRights) {
		 
		Writer writer = new StringWriter();
        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        
        root.put("securityProfile", data);
        root.put("elementId", elementId);
        
        data.put("aclId", securityProfile);
        // Uses the key "rightsSimple" rather than "rights", which distinguishes this map-based
        // form in the same saveRights request.
        data.put("rightsSimple", folderRights);
       
        try {
			JSONObject.<Map<String, Object>>writeJSONString(root, writer);
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
        
		return con.requestPost("saveRights", writer.toString());
	}

	
	
	/**
	 * 권한정보 변경(개인/부서의 대상문서에 대한읽기권한변경)
	 * @param elementId 대상문서아이디
	 * @param securityProfile 권한코드
	 * @param folderRights<br>
	 * 개인 권한정보<br>
	 * ex> List<Map<String, Object>> folderRights = new ArrayList<Map<String, Object>>();		//create detailed rights
	 *  Map<String , Object> data1 = new HashMap<String, Object>();
	 *  data1.put("privGroup", "Rms-20211029_99218");		//rms security group
	 *  data1.put("rightLevel","4");						// 권한 등급 4 = 쓰기, 5 = 폴더쓰기 
	 *  data1.put("levelDetail", null);						//level 값
	 *  data1.put("itemRights", null);						//item 값(R/W/D/U 중 하나)
	 *  data1.put("securityProfileCreate", "Rms-20211029_99218");	//rms pseudo detailed security code
	 *  data1.put("securityProfileDelete", "Rms-20211029_99218");
	 *  data1.put("securityProfileUpdate", "Rms-20211029_99218");
	 *  data1.put("securityProfileRead", "Rms-20211029_99218");                    
	 *  data1.put("inDefault", false);						//상속여부(폴더에만 해당)
	 *  data1.put("tempPriv", false);						//임시권한 여부
	 *  data1.put("limitedDate", "");						//만료일자(empty 시 무기한)
	 *  data1.put("extendedLimit", false);					//만료일 연장 여부
	 *  folderRights.add(data1);
	 *  @param privGroupList<br> 권한 그룹 정보 <br>	
	 * ex> List<Map<String, Object>> privGroupList = new  ArrayList<Map<String, Object>>();		//create detailed rights
	 *  Map<String , Object> data1 = new HashMap<String, Object>();
	 *  data1.put("privGroup", "Rms-20211029_99218");		//rms security group
	 *  data1.put("rightLevel","4");						// 권한 등급 4 = 쓰기, 5 = 폴더쓰기 
	 *  data1.put("levelDetail", null);						//level 값
	 *  data1.put("itemRights", null);						//item 값(R/W/D/U 중 하나)
	 *  data1.put("securityProfileCreate", "Rms-20211029_99218");	//rms pseudo detailed security code
	 *  data1.put("securityProfileDelete", "Rms-20211029_99218");
	 *  data1.put("securityProfileUpdate", "Rms-20211029_99218");
	 *  data1.put("securityProfileRead", "Rms-20211029_99218");                    
	 *  data1.put("inDefault", false);						//상속여부(폴더에만 해당)
	 *  data1.put("tempPriv", false);						//임시권한 여부
	 *  data1.put("limitedDate", "");						//만료일자(empty 시 무기한)
	 *  data1.put("extendedLimit", false);					//만료일 연장 여부
	 *  privGroupList.add(data1);
	 * @return result
	 */
	public Result saveRightsSimpleWithPrivGroup(String elementId, String securityProfile, List<Map<String, Object>> folderRights, List<Map<String, Object>> privGroupList) {
		 
		Writer writer = new StringWriter();
        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        
        root.put("securityProfile", data);
        root.put("elementId", elementId);
        
        data.put("aclId", securityProfile);
        data.put("rightsSimple", folderRights);
        data.put("privGroup", privGroupList);
        
        try {
			JSONObject.<Map<String, Object>>writeJSONString(root, writer);
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
        
		return con.requestPost("saveRights", writer.toString());
	}
	
	/**
	 * 권한정보 변경(개인/부서의 대상문서에 대한읽기권한변경)
	 * @param elementId 대상문서아이디
	 * @param securityProfile 권한코드
	 * @param folderRights<br>
	 * 개인 권한정보<br>
	 * ex> List<Map<String, Object>> folderRights = new ArrayList<Map<String, Object>>();		//create detailed rights<br>
	 *  Map<String , Object> data1 = new HashMap<String, Object>();<br>
	 *  data1.put("privGroup", "Rms-20211029_99218");		//rms security group<br>
	 *  data1.put("rightLevel","4");						// 권한 등급 4 = 쓰기, 5 = 폴더쓰기 <br>
	 *  data1.put("levelDetail", null);						//level 값<br>
	 *  data1.put("itemRights", null);						//item 값(R/W/D/U 중 하나)<br>
	 *  data1.put("securityProfileCreate", "Rms-20211029_99218");	//rms pseudo detailed security code<br>
	 *  data1.put("securityProfileDelete", "Rms-20211029_99218");<br>
	 *  data1.put("securityProfileUpdate", "Rms-20211029_99218");<br>
	 *  data1.put("securityProfileRead", "Rms-20211029_99218");<br>
	 *  data1.put("inDefault", false);						//상속여부(폴더에만 해당)<br>
	 *  data1.put("tempPriv", false);						//임시권한 여부<br>
	 *  data1.put("limitedDate", "");						//만료일자(empty 시 무기한)<br>
	 *  data1.put("extendedLimit", false);					//만료일 연장 여부<br>
	 *  folderRights.add(data1);<br>
	 * @param permission<br>
	 * 읽기권한정보 <br>
	 *  ex>String permission = "[{\"10\":\"EVERYBODY \"},{\"10\": \"OWNER \"}]"<br>
	 *  parameter = [{insGroup:name} , ... ]<br>
	 * @return result<br>
	 */
	public Result saveRightsSimple(String elementId, String securityProfile, List<Map<String, Object>> folderRights, List<Map<String, Object>> permission) {
		 
		Writer writer = new StringWriter();
        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> data1 = new HashMap<String, Object>();
        Map<String, Object> data2 = new HashMap<String, Object>();
        
        // Read permissions go in a separate top-level "permission" object, beside the
        // securityProfile.
        root.put("elementId", elementId);
        root.put("securityProfile", data1);
        root.put("permission", data2);
        
        data1.put("aclId", securityProfile);
        data1.put("rights", folderRights);
        data2.put("rights", permission);
        
       
        try {
			JSONObject.<Map<String, Object>>writeJSONString(root, writer);
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
        
		return con.requestPost("saveRights", writer.toString());
	}

	
	
	/**
	 * 권한그룹정보 조회 
	 * @return result
	 */
	public Result getTemplateList() {

		Map<String, String> values = new HashMap<String, String>();
		return con.requestPost("getTemplateList", values);
	}
	
	/**
	 * 도큐먼트의 속성수정
	 * @param elementId 도큐먼트 아이디
	 * @param attrValue 수정할 attribute, 수정값
	 * @return result
	 */
	public Result updateAttrEx(String elementId, Map<String, String> attrValue) {

		Map<String, Object> attrData = new HashMap<String, Object>();
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("docId", elementId);
		List attrList = new ArrayList<Map<String, Object>>();
		
		
		// Each attribute entry becomes {"name": key, "value": value}. The order follows the map's
		// key order; an empty map sends an empty attrList.
		for(String s : attrValue.keySet()) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("name", s);
			values.put("value", attrValue.get(s));
			attrList.add(values);
		}
		attr.put("attrList", attrList);
		attrData.put("attrData", attr);
		
		String value = JSONObject.toJSONString(attrData);
		
		return con.requestPost("updateDocEx", value);
	}
	/**
	 * 도큐먼트의 속성삭제
	 * @param elementId 도큐먼트 아이디
	 * @param attrName 삭제할 attribute 명
	 * @return result
	 */
	public Result removeAttrEx(String elementId, List<String> attrName) {

		Map<String, String> values = new HashMap<String, String>();
		values.put("elementId", elementId);
		values.put("attrName", Util.toMutivalue(attrName));
		return con.requestPost("removeDocEx", values);
	}

	
	/**
	 * 제외할 도큐먼트 추출 방법(전자결제문서 기록조회 방지방법)
	 * @param elements 전자결재문서
	 * @param authorId 도큐먼트에 문서보유자
	 * @return result
	 */
	public Result exportBypass(String elements, String authorId) {
		// The dates are optional: checkDate lets null through and the request leaves them out.
		return exportBypass(elements, authorId, null, null);
	}
	public Result exportBypass(List<String> elements, String authorId, Date startDate, Date expireDate) {
		// Dates are formatted with dateFormat, which defaults to "yyyy-MM-dd". For example, 5
		// March 2024 becomes "2024-03-05". A null Date leaves the value null.
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		String start = null;
		if (startDate != null) {
			start = df.format(startDate);
		}
		String expire = null;
		if (expireDate != null) {
			expire = df.format(expireDate);
		}
		Map<String, String> values = new HashMap<String, String>();
		String strEl = Util.toMutivalue(elements);
		// An empty or null list gives an empty string, refused before any request is sent.
		if(strEl.isEmpty()) {
			 return new Result(new BizCheckedException(ErrCode.ERR_0001, "Elements is empty string. List<String>elements"));
		}
		values.put("elements", strEl);
		values.put("author", authorId);
		values.put("start", start);
		values.put("expiry", expire);
		return con.requestGet(exportBypassApi, values, true, true);
	}

	public Result exportBypass(List<String> elements, String authorId, String startDate, String expireDate) {
		// Both dates, where given, must parse with dateFormat before anything else is checked.
		Result res = checkDate(startDate);
		if(res.isSuccess() == false) {
			return res;
		}
		res = checkDate(expireDate);
		if(res.isSuccess() == false) {
			return res;
		}
		Map<String, String> values = new HashMap<String, String>();
		String strEl = Util.toMutivalue(elements);
		if(strEl.isEmpty()) {
			 return new Result(new BizCheckedException(ErrCode.ERR_0001, "Elements is empty. List<String>elements"));
		}
		values.put("elements", strEl);
		values.put("author", authorId);
		values.put("start", startDate);
		values.put("expiry", expireDate);
		return con.requestGet(exportBypassApi, values, true, true);
	}
	
	private Result checkDate(String dateStr) {
		// A date is optional, so null passes.
		if (dateStr == null) {
			return new Result();
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			// Strict, and the whole text must be read, so values like "2024-13-40" or "2024-01-01x"
			// are refused.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			if (format.parse(dateStr, pos) == null || pos.getIndex() != dateStr.length()) {
				throw new ParseException("Unparseable date: \"" + dateStr + "\"", pos.getIndex());
			}
			
		} catch (ParseException e) {
			return new Result(new BizCheckedException(ErrCode.ERR_0004, e.getMessage()));
		}
		return new Result();
	}

	/**
	 * 제외할 도큐먼트 추출 방법(전자결제문서 기록조회 방지방법)
	 * @param elements 전자결재문서
	 * @param authorId 도큐먼트에 문서보유자
	 * @param startDate 적용시작날짜
	 * @param expireDate 적용종료날짜
	 * @return result
	 */
	public Result exportBypass(String elements, String authorId, String startDate, String expireDate) {
		Result res = checkDate(startDate);
		if(res.isSuccess() == false) {
			return res;
		}
		res = checkDate(expireDate);
		if(res.isSuccess() == false) {
			return res;
		}
		// The null check runs after the date checks, so a bad date is reported before a missing
		// elements value.
		if(elements == null) {
			return new Result(new BizCheckedException(ErrCode.ERR_0004, "elements"));
		}
		
		Map<String, String> values = new HashMap<String, String>();
		values.put("elements", elements);
		values.put("author", authorId);
		values.put("start", startDate);
		values.put("expiry", expireDate);
		return con.requestGet(exportBypassApi, values, true, true);
	}
	
	private Result procFailResult(Result res) {
		Result retResult = res;
		
		// Only the FOL0003 code is rewritten, into a fresh error Result whose httpStatus is set to
		// 0; all other failures pass through unchanged.
		if(ErrCode.FOL0003.toString().equals(res.getReturnCode())) {
			retResult = new Result(new BizCheckedException(ErrCode.FOL0003, ""));
			Map obj = retResult.getJsonObject();
			obj.put("httpStatus", 0);
		}
		
		return retResult;
	}
	
	/**
	 * 경로에 해당하는 요소의 다운로드 권한 조회
	 * @param path
	 * @param type
	 * @return result
	 */
	public Result checkDownloadPermission(String path , String type) {
		
		Map<String, String> values = new HashMap<String, String>();
		values.put("path", path);
		Result res = con.requestPost(getFolderByPathApi, values);
		if(res.isSuccess() == false) {
			return procFailResult(res);
		}
		
		String elementId = null;
		// When the path lookup returns no element, elementId stays null and is still sent as srcId
		// to the context menu request.
		Element el = Element.toObject(res.getData(0));
		if(el != null) {
			elementId = el.getEid();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("srcId", elementId);
		map.put("type", type);
		Result rst = con.requestPost(contextMenuApi, map);
		
		// The returned Result is always built here, so callers read success or failure from
		// downloadPerm and errcode rather than from the outer request.
		Result result = new Result();
		if(rst.isSuccess()) {
			boolean openDoc = getOpenDoc(rst);
			
			JSONObject jObj = new JSONObject();
			jObj.put("downloadPerm", openDoc);
			jObj.put("elementId", elementId);
			jObj.put("errcode", "0");
			jObj.put("errmsg", "");
			result.setJsonObject(jObj);
		}
		else {
			JSONObject obj = new JSONObject();
			obj.put("downloadPerm", false);
			obj.put("errmsg",  rst.getErrorMessage());
			obj.put("errcode", rst.getReturnCode());
			result.setJsonObject(obj);
		}
		
		return result;
	}
	
	private boolean getOpenDoc(Result res) {
		
		String openDoc = null;
		String openDocKey = "openDoc";
		boolean result = false;
		if( res.isSuccess() ) {
			try {
				// Only a String "Y" in any case gives true. A missing key gives null, which fails
				// the comparison; a non-String value is caught and logged, and the result is
				// false.
				openDoc = (String)res.getJsonObject().get(openDocKey);
				if( "Y".equalsIgnoreCase(openDoc) ) {
					result = true;
				}
			}catch(ClassCastException cce) {
				System.out.println("[getOpenDoc]ClassCastException "+ cce.getMessage());
			}catch(NullPointerException npe) {
				System.out.println("[getOpenDoc]NullPointerException "+ npe.getMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * 링크관계 조회
	 * @param eid 도큐먼트 아이디
	 * @return result
	 */
	public Result getLink(String eid) {
		
		Map<String, String> paramaterMap = new HashMap<String, String>();
		paramaterMap.put("eId", eid);
		
		return con.requestPost("getLink", paramaterMap);
	}
	/**
	 * 링크관계 삭제
	 * @param parentId 부모도큐먼트아이디
	 * @param childId 자식도큐먼트아이디
	 * @return result
	 */
	public Result deleteLink(String parentId, String childId) {
		
		Map<String, String> paramaterMap = new HashMap<String, String>();
		paramaterMap.put("parentId", parentId);
		paramaterMap.put("childId", childId);
		// Always sends linkFrom "false"; there is no parameter to change it.
		paramaterMap.put("linkFrom", "false");
		
		return con.requestPost("deleteLink", paramaterMap);
	}
	/**
	 * 도큐먼트 다건압축 처리
	 * @param docId 도큐먼트아이디(리스트)( docId||folderId 중 택 1 )
	 * @param folderId 압축대상폴더 아이디 
	 * @param targetFolderId 압축저장폴더 아이디
	 * @param targetName 압축파일 이름
	 * @param password 압축파일 패스워드
	 * @return result
	 */
	public Result zip(String docId, String folderId, String targetFolderId, String targetName, String password) {

		// The endpoint name is "zip", as in the four-argument overload. Here null arguments are
		// put into the map as well, not skipped.
		String name = new Object() { }.getClass().getEnclosingMethod().getName();

		Map<String, String> values = new HashMap<String, String>();
		values.put("docId", docId);
		values.put("folderId", folderId);
		values.put("targetId", targetFolderId);
		values.put("targetName", targetName);
		values.put("password", password);
		
		return con.requestPost(name, values);
	}	
}
