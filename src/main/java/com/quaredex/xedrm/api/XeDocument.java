package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.domain.Document;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 문서에 관한 기능 및 이와 관련된 작업을 제공한다.
 */
public class XeDocument extends XeElement {

  public XeDocument(XeConnect con) {
    super(con);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다. 
   * @param folderId 업로드할 폴더 ID
   * @param filepath 업로드할 로컬 파일의 경로
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, String filepath) {
    List<String> filepaths = new ArrayList<String>();
    filepaths.add(filepath);
    // An empty name list is passed rather than null, since names are only needed for stream
    // uploads.
    return createDocument(folderId, filepaths, null, new ArrayList<String>(), null, null);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다.
   * @param folderId 업로드할 폴더 ID
   * @param filepath 업로드할 로컬 파일의 경로
   * @param producer 생성자 ID
   * @param createDate 생성 날짜
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, String filepath, String producer, String createDate) {
    List<String> filepaths = new ArrayList<String>();
    filepaths.add(filepath);
    return createDocument(folderId, filepaths, null, new ArrayList<String>(), producer, createDate);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다. 
   * @param folderId 업로드할 폴더 ID
   * @param filepaths 업로드할 파일 경로 목록
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, List<String> filepaths) {
    return createDocument(folderId, filepaths, null, new ArrayList<String>(), null, null);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다.
   * @param folderId 업로드할 폴더 ID
   * @param in 문서 데이타를 포함하여 읽어올 수 있는 InputStream
   * @param fileName 업로드할 문서 이름
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, InputStream in, String fileName) {
    List<InputStream> iss = new ArrayList<InputStream>();
    iss.add(in);
    List<String> fileNames = new ArrayList<String>();
    fileNames.add(fileName);
    // Stream uploads pass null for paths and give the file name separately, because a stream
    // carries no name.
    return createDocument(folderId, null, iss, fileNames, null, null);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다.
   * @param folderId 업로드할 폴더 ID
   * @param in 문서 데이타를 포함하여 읽어올 수 있는 InputStream
   * @param fileName 업로드할 문서 이름
   * @param producer 생성자 ID
   * @param createDate 생성 날짜
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, InputStream in, String fileName, String producer, String createDate) {
    List<InputStream> iss = new ArrayList<InputStream>();
    iss.add(in);
    List<String> fileNames = new ArrayList<String>();
    fileNames.add(fileName);
    return createDocument(folderId, null, iss, fileNames, producer, createDate);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다. 
   * @param folderId 업로드할 폴더 ID
   * @param iss 문서 데이타를 포함하여 읽어올 수 있는 InputStream 목록
   * @param fileNames 업로드할 문서 이름 목록
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, List<InputStream> iss, List<String> fileNames) {
    return createDocument(folderId, null, iss, fileNames, null, null);
  }
  
  /**
   * 지정된 폴더에 문서를 업로드한다. Overwrite 기본 값은 false, allowRename 기본 값은 false 이다.
   * @param folderId 업로드할 폴더 ID
   * @param paths 업로드할 파일 경로 목록
   * @param iss 문서 데이타를 포함하여 읽어올 수 있는 InputStream 목록
   * @param fileNames 업로드할 문서 이름 목록
   * @param producer 생성자 ID
   * @param createDate 생성 날짜
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, List<String> paths, List<InputStream> iss, List<String> fileNames, String producer, String createDate) {
    // Both overwrite and allowRename default to false.
    return createDocument(folderId, paths, iss, fileNames, producer, createDate, false, false);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다.
   * @param folderId 업로드할 폴더 ID
   * @param paths 업로드할 파일 경로 목록
   * @param iss 문서 데이타를 포함하여 읽어올 수 있는 InputStream 목록
   * @param fileNames 업로드할 문서 이름 목록
   * @param producer 생성자 ID
   * @param createDate 생성 날짜
   * @param overwrite 덮어 쓰기 허용 여부
   * @param allowRename 이름 변경 허용 여부
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, List<String> paths, List<InputStream> iss, List<String> fileNames, String producer, String createDate, boolean overwrite, boolean allowRename) {
    // Null producer and createDate are left out of the request; the overwrite and allowRename
    // flags are always sent as "true" or "false".
    Map<String, String> values = new HashMap<String, String>();
    values.put("folderId", folderId);
    if(producer != null) values.put("producer", producer);
    if(createDate != null) values.put("createDate", createDate);
    values.put("overwrite", String.valueOf(overwrite));
    values.put("allowRename", String.valueOf(allowRename));
    return con.requestURLForUpload("upload_createDoc", values, paths, iss, fileNames, true);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다.
   * @param folderId 업로드할 폴더 ID
   * @param is 문서 데이타를 포함하여 읽어올 수 있는 InputStream
   * @param fileName 업로드할 문서 이름
   * @param producer 생성자 ID
   * @param owner 소유자 ID
   * @param createDate 생성 날짜
   * @param modifyDate 수정 날짜
   * @param overwrite 덮어쓰기 여부
   * @param allowRename 이름 변경 허용 여부
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, InputStream is, String fileName, String producer, String owner, String createDate, String modifyDate, boolean overwrite,
      boolean allowRename) {
    Map<String, String> values = new HashMap<String, String>();
    List<InputStream> iss = new ArrayList<InputStream>();
    iss.add(is);
    List<String> fileNames = new ArrayList<String>();
    fileNames.add(fileName);
    values.put("folderId", folderId);
    if(producer != null) values.put("producer", producer);
    if(owner != null) values.put("owner", owner);
    if(createDate != null) values.put("createDate", createDate);
    // This key is spelled "ModifyDate" with a capital M, unlike the other keys; the server sees it
    // exactly as written.
    if(modifyDate != null) values.put("ModifyDate", modifyDate);
    values.put("overwrite", String.valueOf(overwrite));
    values.put("allowRename", String.valueOf(allowRename));
    // Only the stream form is used, so paths is passed as null.
    return con.requestURLForUpload("upload_createDoc", values, null, iss, fileNames, true);
  }

  /**
   * 지정된 폴더에 문서를 업로드한다. 
   * @param folderId 업로드할 폴더 ID
   * @param paths 업로드할 파일 경로 목록
   * @param iss 문서 데이타를 포함하여 읽어올 수 있는 InputStream 목록
   * @param fileNames 업로드할 문서 이름 목록
   * @param overwrite 덮어쓰기 여부
   * @param allowRename 이름 변경 허용 여부
   * @param producer 생성자 ID
   * @return 서버 응답 객체
   */
  public Result createDocument(String folderId, List<String> paths, List<InputStream> iss, List<String> fileNames, boolean overwrite, boolean allowRename, String producer) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("folderId", folderId);
    values.put("overwrite", String.valueOf(overwrite));
    values.put("allowRename", String.valueOf(allowRename));
    // producer is always put in the map here, even when null, unlike the other upload overloads.
    values.put("producer", producer);
    return con.requestURLForUpload("upload_createDoc", values, paths, iss, fileNames, true);
  }

  /**
   * 지정된 문서를 체크아웃한다. 
   * @param docId 문서 ID
   * @return 서버 응답 객체
   */
  public Result checkoutDocument(String docId) {
    return checkoutDocument(docId, null, null);
  }

  /**
   * 지정된 문서를 체크아웃한다. 
   * @param docId 문서 ID
   * @param comment 코멘트
   * @param deadLine 기한 (nullable)
   * @return 서버 응답 객체
   */
  public Result checkoutDocument(String docId, String comment, Date deadLine) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    if (comment != null) {
      values.put("comment", comment);
    }
    if (deadLine != null) {
      // A new formatter is made per call because SimpleDateFormat is not thread-safe; only the
      // date part is sent, e.g. 2 PM on the 5th of a month becomes "yyyy-MM-05" with the time
      // dropped.
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
      values.put("deadLine", formatter.format(deadLine));
    }

    return con.requestPost("checkout", values);
  }

  /**
   * 지정된 체크아웃된 문서를 체크인한다.
   * @param docId 문서 ID
   * @param path 업로드할 파일 경로
   * @param isMajor 메이저 버전인지 여부. <code>true</code>이면 메이저 버전, <code>false</code>이면 마이너 버전
   * @return 서버 응답 객체
   */
  public Result checkin(String docId, String path, boolean isMajor) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    // The check-in code is "3" for a major version and "2" for a minor version.
    if(isMajor){
      values.put("CHECKIN_CD","3");
    }else{
      values.put("CHECKIN_CD","2");
    }

    List<String> paths = new ArrayList<String>();
    paths.add(path);
    // Only a file path is uploaded; no stream or file name list is given, so the server takes the
    // name from the path.
    return con.requestURLForUpload("upload_checkin", values, paths, null, null, true);
  }

  /**
   * 지정된 체크아웃된 문서의 체크아웃을 취소한다.
   * @param docId 문서 ID
   * @return 서버 응답 객체
   */
  public Result checkoutCancel(String docId) {
    // The request name is taken from this method's own name via an anonymous class, so renaming
    // the method changes the server operation called ("checkoutCancel").
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    return con.requestPost(name, values);
  }

  /**
   * 지정된 폴더에 포함된 문서들을 조회한다.
   * @param folderId 폴더 ID
   * @return 문서 객체 목록
   */
  public List<Document> listDocument(String folderId) {
    return listDocument(folderId, null, null);
  }

  /**
   * 지정된 폴더에 포함된 문서들을 조회한다. 페이징 사용 가능.
   * @param folderId 폴더 ID
   * @param page 페이지 번호
   * @param pageSize 페이지 크기
   * @return 문서 객체 목록
   */
  public List<Document> listDocument(String folderId, String page, String pageSize) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("folderId", folderId);
    if(page != null) {
      values.put("page", page);
    }
    if(pageSize != null) {
      values.put("pageSize", pageSize);
    }
    Result result = con.requestPost("listDoc", values);
    // A failed response is turned into an XAPIException instead of being returned, so callers get
    // a list or an exception, never a failed Result.
    if(!result.isSuccess()) {
      throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
    }

    return Document.toObjects(result.getJsonObject());
  }

  /**
   * 지정된 ID에 해당하는 문서 객체를 조회한다.
   * @param docId 문서 ID
   * @return 문서 객체
   */
  public Document getDocument(String docId) {
    return getDocument(docId, false);
  }

  /**
   * 지정된 ID에 해당하는 문서 객체를 조회한다. 다운로드 URL 포함 여부 결정 가능.
   * @param docId 문서 ID
   * @param downloadUrl 다운로드 URL 포함 여부
   * @return 문서 객체
   */
  public Document getDocument(String docId, boolean downloadUrl) {
    // The operation name is this method's name, "getDocument"; renaming the method silently
    // changes the endpoint requested.
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    values.put("downloadUrl", String.valueOf(downloadUrl));
    Result result = con.requestPost(name, values);
    if(!result.isSuccess()) {
      throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
    }
    // Only the first data entry of the response is turned into a Document.
    return Document.toObject(result.getData(0));
  }

  /**
   * 지정된 ID에 해당하는 문서를 삭제한다.
   * @param docId 문서 ID
   * @return 서버 응답 객체
   */
  public Result deleteDocument(String docId) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    return con.requestPost("deleteDoc", values);
  }

  public Result pushAdminTrash(String docId){
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    // This posts to the "expireDoc" operation, not "deleteDoc".
    return con.requestPost("expireDoc",values);

  }
  /**
   * 지정된 ID에 해당하는 문서를 이동한다.
   * @param srcId 원본 문서 ID
   * @param targetId 대상 폴더 ID
   * @return 서버 응답 객체
   */
  public Result moveDocument(String srcId, String targetId) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("srcId", srcId);
    values.put("targetId", targetId);
    return con.requestPost("moveDoc", values);
  }

  /**
   * 지정된 ID에 해당하는 문서를 복사한다.
   * @param srcId 원본 문서 ID
   * @param targetId 대상 폴더 ID
   * @return 서버 응답 객체
   */
  public Result copyDocument(String srcId, String targetId) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("srcId", srcId);
    values.put("targetId", targetId);
    return con.requestPost("copyDoc", values);
  }

  /**
   * 지정된 ID에 해당하는 문서의 이름을 변경한다.
   * @param docId 문서 ID
   * @param newName 변경할 문서 이름
   * @return 서버 응답 객체
   */
  public Result renameDocument(String docId, String newName) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    values.put("newName", newName);
    return con.requestPost("renameDoc", values);
  }

  /**
   * 지정된 ID에 해당하는 파일 데이타를 InputStream으로 받아온다.
   * @param docId 문서 ID
   * @return 문서 데이타를 포함하여 읽어올 수 있는 InputStream
   * @throws IOException
   */
  public InputStream downloadAsStream(String docId) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);

    // The caller owns the returned stream and must close it to release the connection.
    HttpResponse resp = con.requestURLForDownload("download", values, true);
    HttpEntity en = resp.getEntity();
    // The content stream comes straight from the response entity, so it must be read before the
    // connection is reused.
    return en.getContent();
  }

  /**
   * 지정된 ID에 해당하는 파일의 response를 받아온다.
   * @param docId 문서 ID
   * @return response 정보를 가진 Http Response
   * @throws IOException
   */
  public HttpResponse downloadAsResponse(String docId) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    // The whole response is returned so the caller can read headers as well as the body; the
    // caller must consume or close it.
    return con.requestURLForDownload("download", values, true);
  }
  /**
   * 지정된 ID에 해당하는 파일을 다운로드한다.
   * @param docId 문서 ID
   * @param folderPath 다운로드 받을 폴더 경로
   * @return 서버 응답 객체
   */
  public Result downloadAsFile(String docId, String folderPath) {
    // A null file name is passed so the name is chosen by the download call.
    return downloadAsFile(docId, folderPath, null);
  }

  /**
   * 지정된 ID에 해당하는 파일을 다운로드한다.
   * @param docId 문서 ID
   * @param folderPath 다운로드 받을 폴더 경로
   * @param fileName 다운로드 받을 파일 이름
   * @return 서버 응답 객체
   */
  public Result downloadAsFile(String docId, String folderPath, String fileName) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    return con.requestURLForDownloadFile("download", values, folderPath, fileName);
  }

  /**
   * 문서를 서버에서 비동기적으로 압축한 뒤, 작업이 끝나면 압축 파일을 지정된 폴더에 다운로드한다.
   * @param docId 문서 ID
   * @param folderPath 다운로드 받을 폴더 경로
   * @param fileName 다운로드 받을 파일 이름
   * @return 서버 응답 객체
   */
  public Result downloadAsyncAsFile(String docId, String folderPath, String fileName) {
    Map<String, String> values = new HashMap<String, String>();
    // docId is optional here; when null the request is sent without it.
    if(docId != null) {
      values.put("docId", docId);
    }
    Result r = con.requestPost("downloadZipAsync", values);
    if(!r.isSuccess()) {
      return r;
    }

    // The action ID is read from the first response and used to poll until the server finishes
    // compressing; if the key is absent, String.valueOf yields the text "null" rather than
    // throwing.
    String actionId = String.valueOf(r.getJsonObject().get("actionId"));
    // Polls every ASYNC_DEFAULT_WAIT_TIME milliseconds until the zip job stops running; a failed
    // status is returned as is and nothing is downloaded.
    r = getStatusForAction(actionId, ASYNC_DEFAULT_WAIT_TIME);
    if(!r.isSuccess()) {
      return r;
    }
    // A fresh map is built so only the temporary file key is sent to the download, not the
    // original docId.
    values = new HashMap<String, String>();
    values.put("key",  String.valueOf(r.getJsonObject().get("key")));

    return con.requestURLForDownloadFile("downloadTempFile", values, folderPath, fileName);
  }

  /**
   * 지정된 경로의 압축 파일을 지정한 폴더에 압축 해제한다.
   * @param docId 문서 ID
   * @param folderId 현재 디렉토리 경로
   * @param targetName 압축 풀 디렉토리 경로
   * @param password (nullable) 비밀번호
   * @return 서버 응답 객체
   */
  public Result unzip(String docId, String folderId, String targetName, String password) {
    // The operation name comes from the method name, "unzip"; keep the method name in step with
    // the server operation.
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    values.put("folderId", folderId);
    values.put("targetName", targetName);
    values.put("password", password);
    return con.requestPost(name, values);
  }

  /**
   * Starts unzipping on the server; each null argument is left out of the request rather than
   * sent.
   */
  public Result unzipAsync(String docId, String folderId, String targetName, String password, boolean isWait) {
    // The operation name comes from the method name, "unzipAsync"; renaming the method changes the
    // request.
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    if(docId != null) {
      values.put("docId", docId);
    }
    if(folderId != null) {
      values.put("folderId", folderId);
    }
    if(targetName != null) {
      values.put("targetName", targetName);
    }
    if(password != null) {
      values.put("password", password);
    }
    Result r = con.requestPost(name, values);
    // Polling only happens when the caller asks to wait and the start request succeeded; otherwise
    // the initial response, holding the action ID, is returned at once.
    if(isWait && r.isSuccess()) {
      String actionId = String.valueOf(r.getJsonObject().get("actionId"));
      return getStatusForAction(actionId, ASYNC_DEFAULT_WAIT_TIME);
    }

    return r;
  }

  /**
   * Document의 버전을 조회한다.
   * @param docId 문서 ID
   * @return 서버 응답 객체
   */
  public Result getVersion(String docId) {
    return getVersion(docId, null, null);
  }

  /**
   * Document의 버전을 조회한다. 페이징 적용 가능.
   * @param docId 문서 ID
   * @param page 페이지 번호
   * @param pageSize 페이지 크기
   * @return 서버 응답 객체
   */
  public Result getVersion(String docId, String page, String pageSize) {
    // The operation name is taken from the method name, "getVersion", so overloads sharing this
    // name all hit the same operation.
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    if(page != null) {
      values.put("page", page);
    }
    if(pageSize != null) {
      values.put("pageSize", pageSize);
    }
    return con.requestPost(name, values);
  }

  /**
   * 문서를 특정 버전으로 복원한다.
   * @param versionId 문서 버전 ID
   * @return 서버 응답 객체
   */
  public Result restoreVersion(String versionId) {
    // The operation name comes from the method name, "restoreVersion"; renaming it changes the
    // endpoint.
    String name = new Object(){}.getClass().getEnclosingMethod().getName();
    Map<String, String> values = new HashMap<String, String>();
    values.put("versionId", versionId);
    return con.requestPost(name, values);
  }

  //태그 추가
  public Result addTagToElement(String docId, String tag) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eId", docId);
    paramaterMap.put("tagStr", tag);

    return con.requestPost("addTagToElement", paramaterMap);
  }

  // 카테고리 추가
  public Result createEclass(String parentId, String eclassId, String desc){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("parentId", parentId);
    paramaterMap.put("eclassId", eclassId);
    paramaterMap.put("desc", desc);
    return con.requestPost("createEclass",paramaterMap);
  }

  public Result createEclass(String parentId, String eclassId, String desc, String sortNm){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("parentId", parentId);
    paramaterMap.put("eclassId", eclassId);
    paramaterMap.put("desc", desc);
    paramaterMap.put("sortNm", sortNm);
    return con.requestPost("createEclass",paramaterMap);
  }

  // 모든 카테고리 조회
  public Result getCategories(String isAdminMode, String categoryId) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("isAdminMode", isAdminMode);
    // The second argument is sent under the key "id".
    paramaterMap.put("id", categoryId);
    return con.requestPost("getCategories", paramaterMap);
  }


  // 카테고리 삭제
  public Result deleteCategory(String eclassId){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eclassId", eclassId);
    return con.requestPost("deleteCategory", paramaterMap);
  }

  // eclass에 문서 추가
  public Result addCategoryToFile(String categoryId, String eId) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("categoryStr", categoryId);
    paramaterMap.put("eId", eId);
    // The sort order defaults to "0" when not given.
    paramaterMap.put("sortorder", "0");

    return con.requestPost("addCategoryToFile", paramaterMap);
  }

  public Result addCategoryToFile(String categoryId, String eId, String sortorder) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("categoryStr", categoryId);
    paramaterMap.put("eId", eId);
    paramaterMap.put("sortorder", sortorder);

    return con.requestPost("addCategoryToFile", paramaterMap);
  }

  // eclass에 문서 삭제
  public Result removeCategoryFromFile(String categoryId, String eId) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("categoryStr", categoryId);
    paramaterMap.put("eId", eId);

    return con.requestPost("removeCategoryFromFile", paramaterMap);
  }

  //바로가기 생성
  public Result createLinkFile(String srcId, String targetId) {
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("srcId", srcId);
    // The target ID is sent under the key "folderId".
    paramaterMap.put("folderId", targetId);

    return con.requestPost("createLinkFile", paramaterMap);
  }

  //문서 평점매기기
  public Result addRating(String eid, String rating){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eId", eid);
    paramaterMap.put("rating", rating);

    return con.requestPost("addRating", paramaterMap);
  }
  //문서 평점가져오기
  public Result getRating(String eid){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eId", eid);
    return con.requestPost("getRating", paramaterMap);
  }
  //문서 평점삭제
  public Result deleteRating(String eid){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eId", eid);

    return con.requestPost("deleteRating", paramaterMap);
  }


  /**
   * 폴더에 포함된 모든 문서 및 폴더 목록을 가져온다.
   * @param folderId 폴더 ID
   * @return Document 클래스 컬렉션
   */
  public List<Document> getFileFolderList(String folderId) {
    return getFileFolderList(folderId, null, null);
  }

  /**
   * 폴더에 포함된 모든 문서 및 폴더 목록을 가져온다.
   * @param folderId 폴더 ID
   * @param order 정렬 필드 (name, size, version,create_date,modify_date 중 택일)
   * @param dir 정렬 기준 (ASC 또는 DESC 중 택일)
   * @return Document 클래스 목록
   */
  public List<Document> getFileFolderList(String folderId, String order, String dir) {
    // No type is sent, so both folders and documents are listed.
    return getFileFolderList(folderId, order, dir, null, null , false);
  }

  /**
   * 폴더에 포함된 모든 문서 및 폴더 목록을 가져온다.
   * @param folderId 폴더 ID
   * @param order 정렬 필드 (name, size, version,create_date,modify_date 중 택일)
   * @param dir 정렬 기준 (ASC 또는 DESC 중 택일)
   * @param attributes 사용자 속성 포함 여부
   * @return Document 클래스 목록
   */
  public List<Document> getFileFolderList(String folderId, String order, String dir, String attributes) {
    // As in the shorter overload, no type is sent.
    return getFileFolderList(folderId, order, dir, null, attributes, false);
  }

  /**
   * 폴더에 포함된 모든 문서 및 폴더 목록을 가져온다.
   * @param folderId 폴더 ID
   * @param order 정렬 필드 (name, size, version,create_date,modify_date 중 택일)
   * @param dir 정렬 기준 (ASC 또는 DESC 중 택일)
   * @param type (folder, file로 구분)
   * @param attributes 사용자 속성 포함 여부
   * @return Document 클래스 목록
   */
  public List<Document> getFileFolderList(String folderId, String order, String dir, String type, String attributes) {
    return getFileFolderList(folderId, order, dir, type, attributes, false);
  }

  /**
   * 폴더에 포함된 모든 문서 및 폴더 목록을 가져온다.
   * @param folderId 폴더 ID
   * @param order 정렬 필드 (name, size, version,create_date,modify_date 중 택일)
   * @param dir 정렬 기준 (ASC 또는 DESC 중 택일)
   * @param type (folder, file로 구분)
   * @param attributes 사용자 속성 포함 여부
   * @param downloadUrl 다운로드 URL 포함 여부
   * @return Document 클래스 목록
   */
  public List<Document> getFileFolderList(String folderId, String order, String dir, String type, String attributes, boolean downloadUrl) {
    return getFileFolderList(folderId, order, dir, type, attributes, downloadUrl, null, null);
  }

  public List<Document> getFileFolderList(String folderId, String order, String dir, String type, String attributes, boolean downloadUrl,String page, String pageSize) {
    return getFileFolderList(folderId,order,dir,type,attributes,downloadUrl,page,pageSize,null);
  }

  public List<Document> getFileFolderList(String folderId, String order, String dir, String type, String attributes, boolean downloadUrl,String page, String pageSize, String firstOffset) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("folderId", folderId);
    // type is always put in the map, even when null.
    values.put("type",type);
    if(order != null) {
      values.put("orderBy", order);
    }
    if(dir != null) {
      values.put("dir",dir);
    }

    // Any non-null attributes value, even "false", sends "true"; only null leaves the flag out.
    if(attributes != null){
      values.put("attributes","true");
    }

    if(page != null) {
      values.put("page",page);
    }
    if(pageSize != null) {
      values.put("pageSize",pageSize);
    }
    if (firstOffset != null) {
      values.put("firstOffset", firstOffset);
    }
    values.put("downloadUrl", String.valueOf(downloadUrl));

    // This list uses a GET request, unlike most operations here, which use POST.
    Result result = con.requestGet("getFileFolderList", values, true, true);
    if(!result.isSuccess()) {
      // On failure this throws XAPIException rather than returning an empty list.
      throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
    }

    return Document.toObjects(result.getJsonObject());
  }


  // eclass 전체 혹은 특정 id로 조회
  public Result getEClasses(String id){
    return getEClasses( id, null, null, null);
  }
  public Result getEClasses(String id, String withPath){
    return getEClasses( id, withPath, null, null);
  }
  public Result getEClasses(String id, String orderBy, String dir){
    return getEClasses( id, null, orderBy, dir);
  }
  public Result getEClasses(String id, String withPath, String orderBy, String dir){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("id", id);
    // Null values are put into the map as they are, not left out.
    paramaterMap.put("withPath", withPath);
    // The key is lower-case "orderby" here, while the file list uses "orderBy".
    paramaterMap.put("orderby", orderBy); // 정렬 필드
    paramaterMap.put("dir", dir);
    return con.requestPost("getEClasses", paramaterMap);
  }


  // file에 eclass 추가, sortorder 기본값은 0.
  public Result updateCategoryToElement(String eId, String eclassId, String action){
    // The sort order defaults to "0".
    return updateCategoryToElement(eId, eclassId, action, "0");
  }

  public Result updateCategoryToElement(String eId, String eclassId, String action, String sortorder){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("eId", eId);
    paramaterMap.put("eclassId", eclassId);
    paramaterMap.put("action", action);
    paramaterMap.put("sortorder", sortorder);
    return con.requestPost("updateCategoryToElement", paramaterMap);
  }
  
  public Result createTemplateDoc(String folderId, String fileName, String fileType, boolean overwrite, boolean allowRename) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    values.put("folderId",folderId);
    values.put("fileName",fileName);
    values.put("fileType",fileType);
    values.put("overwrite",String.valueOf(overwrite));
    values.put("allowRename",String.valueOf(allowRename));

    // The operation name is spelled "createTempleteDoc" and is sent exactly as written.
    return con.requestPost("createTempleteDoc",values,true);
  }

  // 링크 리스트 가져오기
  public Result getLinkFileList(String page, String pageSize) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("page", page);
    values.put("pageSize", pageSize);
    return con.requestPost("getLinkFileList", values);
  }

  /**
   * 썸네일을 받아올 수 있는 HttpResponse 객체를 반환한다.
   * @param docId 문서 ID
   * @return 썸네일 데이타를 포함하여 읽어올 수 있는 HttpResponse
   * @throws IOException
   */
  public HttpResponse getThumbnail (String docId) throws IOException {
  	Map<String,String> values = new HashMap<String, String>();
    values.put("docId", docId);
    // The "c" parameter is always set to "force" for thumbnail requests.
    values.put("c", "force");

      // The thumbnail path is passed as a service URL, and the last argument is false, unlike file
      // downloads, which pass true.
      return con.requestURLForDownload("service/thumbnail/get",values,false);
  }

  /**
   * 썸네일 데이타를 InputStream으로 받아온다.
   * @param docId 문서 ID
   * @return 썸네일 데이타를 포함하여 읽어올 수 있는 InputStream
   * @throws IOException
   */
  public InputStream getThumbnailToInputStream(String docId) throws IOException {
    HttpResponse response = getThumbnail(docId);
    // The caller must close the returned stream; the response itself is not kept.
    return response.getEntity().getContent();
  }

  // 썸네일 업데이트
  public Result updateThumbnail(String docId, String filepath) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    List<String> filepaths = new ArrayList<String>();
    filepaths.add(filepath);
    return updateThumbnail(values, filepaths, null, null);
  }

  public Result updateThumbnail(String docId, InputStream in, String fileName) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    values.put("docId", docId);
    List<InputStream> iss = new ArrayList<InputStream>();
    iss.add(in);
    List<String> fileNames = new ArrayList<String>();
    fileNames.add(fileName);
    return updateThumbnail(values, null,iss, fileNames);
  }

  public Result updateThumbnail(Map<String, String> params, List<String> paths, List<InputStream> iss, List<String> fileNames) throws IOException {
    // Thumbnail uploads pass false as the last argument, unlike document uploads, which pass true.
    return con.requestURLForUpload("service/thumbnail/update", params, paths, iss, fileNames, false);
  }

  // 링크 추가
  public Result createLink(String srcId, String parentId){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    // The source ID is sent as "childId" and the parent as "parentId".
    paramaterMap.put("childId", srcId);
    paramaterMap.put("parentId", parentId);
    return con.requestPost("createLink", paramaterMap);
  }

  // 문서 삭제
  private Result deleteDoc(String docId, String fromId){
    Map<String, String> paramaterMap = new HashMap<String, String>();
    paramaterMap.put("docId", docId);
    paramaterMap.put("fromId", fromId);
    return con.requestPost("deleteDoc", paramaterMap);
  }

  // 재생시간 가져오기
  public Result getVideoPlayTime(String elementId){
    Map<String,String> videoPlayTimeMap = new HashMap<String,String>();
    videoPlayTimeMap.put("docId", elementId);
    return con.requestGet("service/thumbnail/getPlayTime",videoPlayTimeMap,false,true);
  }

  public Result increaseElementCustomValue(String elementId, String fieldName) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("elementId", elementId);
    values.put("fieldName", fieldName);
    // The operation name is spelled "incraeseElementCustomValue" and is sent exactly as written.
    return con.requestPost("incraeseElementCustomValue", values);
  }
}
