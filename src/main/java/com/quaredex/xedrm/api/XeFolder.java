/*
 * Wraps the remote service's folder operations as calls on the XeConnect inherited from XeElement.
 * Each method reads its own Java method name through an anonymous class and uses it as the remote
 * operation name. It then packs its arguments into a string map and posts it. Methods returning
 * Result hand back the raw response. The Folder-returning lookups convert a successful response
 * into Folder objects and otherwise throw XAPIException with the response's return code and error
 * message.
 */
package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.domain.Folder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XeFolder extends XeElement {

	public XeFolder(XeConnect con) {
		super(con);
	}

	/**
	 * Delegates with no description and isSkip false; the four-argument overload then adds
	 * overwrite and allowRename as false.
	 */
	public Result createFolder(String folderId, String folderName) {
		return createFolder(folderId, folderName, null, false);
	}

	/**
	 * Identical to createFolder except that isSkip is true; the parent id goes out under the
	 * folderId key.
	 */
	public Result createBasicFolder(String homeFolderId, String folderName) {
		return createFolder(homeFolderId, folderName, null, true);
	}

	public Result createFolder(String folderId, String folderName, String description, boolean isSkip) {
		return createFolder(folderId, folderName, description, isSkip, false, false);
	}

	/**
	 * Every flag is always sent, and String.valueOf on a null Boolean yields the text "null". The
	 * seven-argument overload instead leaves null flags out. Folder name and description are sent
	 * only when non-null.
	 */
	public Result createFolder(String folderId, String folderName, String description, Boolean isSkip, Boolean overwrite, Boolean allowRename) {
		// The enclosing method's name, "createFolder", becomes the remote operation name. Renaming
		// this method, or any method below using the same idiom, changes which operation is
		// called.
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		if (folderName != null) {
			values.put("folderName", folderName);
		}
		values.put("isSkip", String.valueOf(isSkip));
		values.put("overwrite", String.valueOf(overwrite));
		values.put("allowRename", String.valueOf(allowRename));
		if (description != null) {
			values.put("description", description);
		}
		return con.requestPost(name, values);
	}
	
	/**
	 * Calls the same remote operation as the six-argument form, but each optional value,
	 * elementType included, is left out of the map when null. The service then sees no key at all
	 * rather than the text "null".
	 */
	public Result createFolder(String folderId, String folderName, String description, Boolean isSkip, Boolean overwrite, Boolean allowRename, String elementType) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		
		if (folderName != null)
		{
			values.put("folderName", folderName);
		}
		if (isSkip != null) 
		{
			values.put("isSkip", String.valueOf(isSkip));
		}
		if (overwrite != null) 
		{
			values.put("overwrite", String.valueOf(overwrite));
		}
		if (allowRename != null) 
		{
			values.put("allowRename", String.valueOf(allowRename));
		}
		if (description != null) 
		{
			values.put("description", description);
		}
		if (elementType != null) 
		{
			values.put("elementType", elementType);
		}
		return con.requestPost(name, values);
	}

	public List<Folder> listFolderForRoot() {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		// Unlike the other calls here, this is a GET with no parameter map.
		final Result result = con.requestGet(name, null, true, false);
		if (result.isSuccess()) {
			return Folder.toObjects(result.getJsonObject());
		} else {
			throw new XAPIException(result.getReturnCode(),
					result.getErrorMessage());
		}
	}

	public List<Folder> listFolder(String folderId) {
		// Requests page 1 with a page size of 100000, so up to 100000 child folders come back in
		// one call.
		return listFolder(folderId, "1", "100000");
	}

	public List<Folder> listFolder(String folderId, String pageNum,
			String pageSize) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		values.put("pageNum", pageNum);
		values.put("pageSize", pageSize);
		final Result result = con.requestPost(name, values);
		if (result.isSuccess()) {
			return Folder.toObjects(result.getJsonObject());
		} else {
			throw new XAPIException(result.getReturnCode(),
					result.getErrorMessage());
		}
	}

	public Folder getFolder(String folderId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		final Result result = con.requestPost(name, values);
		if (result.isSuccess()) {
			// The folder is taken from the entry at index 0 of the response data.
			return Folder.toObject(result.getData(0));
		} else {
			throw new XAPIException(result.getReturnCode(),
					result.getErrorMessage());
		}
	}

	public Folder getFolderByPath(String path) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("path", path);
		final Result result = con.requestPost(name, values);
		if (result.isSuccess()) {
			return Folder.toObject(result.getData(0));
		} else {
			throw new XAPIException(result.getReturnCode(),
					result.getErrorMessage());
		}
	}

	public Result moveFolder(String srcId, String targetId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("targetId", targetId);
		values.put("srcId", srcId);
		return con.requestPost(name, values);
	}

	public Result copyFolder(String srcId, String targetId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("targetId", targetId);
		values.put("srcId", srcId);
		return con.requestPost(name, values);
	}

	public Result renameFolder(String folderId, String folderName) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		// The new name travels under the key object_name, not folderName as in createFolder.
		values.put("object_name", folderName);
		return con.requestPost(name, values);
	}

	public Result deleteFolder(String folderId) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("folderId", folderId);
		return con.requestPost(name, values);
	}

	public Folder getOrCreateFolderByPath(String path, String start) {
		final String name = new Object() {
		}.getClass().getEnclosingMethod().getName();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("path", path);
		values.put("start", start);
		// On success the folder at index 0 of the data is returned; on failure XAPIException is
		// thrown, as in the other lookups.
		final Result result = con.requestPost(name, values);
		if (result.isSuccess()) {
			return Folder.toObject(result.getData(0));
		} else {
			throw new XAPIException(result.getReturnCode(),
					result.getErrorMessage());
		}
	}
   
}
