/*
 * Builds Document objects from JSON maps: toObject copies one map's keys into the document through
 * setters, and toObjects applies it to each element of a map's "list" array. Most values pass
 * through String.valueOf, so a missing key is stored as the text "null" rather than as null; only
 * the dates, the size and the two JSON arrays are converted.
 */
package com.quaredex.xedrm.api.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Document extends Element {

	private static final long serialVersionUID = 1L;

	public static Document toObject(Map m){
		// An empty map yields null rather than a blank Document, and toObjects adds that null to
		// its list.
		if(m.size()==0){
			return null;
		}
		Object rid = m.get("r_object_id");
		Object name = m.get("object_name");
		Object description = m.get("description");
		Object contentSize = m.get("r_content_size");
		Object version  = m.get("r_version_label");
		Object docTypeName = m.get("docTypeName");
		
		Object folderId = m.get("folderId");
		Object folderPath = m.get("r_folder_path");
		Object r_lock_type = m.get("r_lock_type");
		Object r_lock_owner = m.get("r_lock_owner");
		Object createDate = m.get("r_creation_date");
		Object modifiedDate = m.get("r_modify_date");
		Object owner = m.get("owner_name");
		Object modifier = m.get("modifier");
		Object expired = m.get("expired");
		Object producer = m.get("producer");
		Object path =  m.get("idPath");
		Object tags = m.get("tags");
		Object categories = m.get("categories");
		Object rating = m.get("rating");
		Object securityProfileId = m.get("securityProfileId");
		
		Object attrList = m.get("attrList");
		Object dos_ext = m.get("dos_ext");
		// Several keys are read twice: r_version_label feeds both version fields, idPath both path
		// fields, and r_modify_date both the parsed modified date and its raw string.
		Object r_version_label = m.get("r_version_label");
		Object idPath = m.get("idPath");
		Object deleted = m.get("deleted");
		Object r_modify_date = m.get("r_modify_date");
		Object inherited = m.get("inherited");
		Object producer_name = m.get("producer_name");
		Object representativeElementId = m.get("representativeElementId");
		Object downloadUrl = m.get("downloadURL");
		Object userRating = m.get("userRating");
		Object linkFrom = m.get("linkFrom");
		Object l1 = m.get("l1");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Document d = new Document();
		d.setEid(String.valueOf(rid));
		d.setFileName(String.valueOf(name));
		d.setDocType(String.valueOf(docTypeName));
		
		// An empty size string becomes "0" so the Long conversion gives 0 instead of failing; any
		// other non-numeric text throws NumberFormatException.
		if(contentSize.toString().length()==0) contentSize = "0";
		d.setSize(new Long(String.valueOf(contentSize)));
		d.setVersion(String.valueOf(version));
		d.setFolderId(String.valueOf(folderId));
		d.setFullPath(String.valueOf(folderPath));
		d.setLockStatus(String.valueOf(r_lock_type));
		d.setLockUserId(String.valueOf(r_lock_owner));
		
		// All three dates share one try block, so if the creation date fails to parse, the
		// modified and expiry dates are skipped and left unset; the error is only printed.
		try {
			if(createDate!=null)
				d.setCreateDate(format.parse(String.valueOf(createDate)));
			
			if(modifiedDate!=null)
				d.setModifiedDate(format.parse(String.valueOf(modifiedDate)));
			
			if(expired!=null)
				d.setExpireDate(format.parse(String.valueOf(expired)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		d.setModifiedUser(String.valueOf(modifier));
		// The producer key fills both the creator and the producer fields.
		d.setCreateUser(String.valueOf(producer));
		d.setProducer(String.valueOf(producer));
		d.setPath(String.valueOf(path));
		d.setTags(String.valueOf(tags));
		d.setCatagories(String.valueOf(categories));
		d.setRating(String.valueOf(rating));
		d.setSecurityProfileId(String.valueOf(securityProfileId));
		d.setOwner(String.valueOf(owner));
		d.setDescription(String.valueOf(description));
		
		// A missing key casts to null; a value that is not a JSONArray throws ClassCastException.
		d.setAttrList((JSONArray)attrList);
		d.setDos_ext(String.valueOf(dos_ext));
		d.setR_version_label(String.valueOf(r_version_label));
		d.setIdPath(String.valueOf(idPath));
		d.setDeleted(String.valueOf(deleted));
		d.setR_modify_date(String.valueOf(r_modify_date));
		d.setInherited(String.valueOf(inherited));
		d.setProducer_name(String.valueOf(producer_name));
		d.setRepresentativeElementId(String.valueOf(representativeElementId));
		d.setDownloadUrl(String.valueOf(downloadUrl));
		d.setUserRating(String.valueOf(userRating));
		d.setLinkFrom((JSONArray)linkFrom);
		d.setL1(String.valueOf(l1));
		return d;
	}
	
	public static List<Document> toObjects(Map m){
		List<Document> docs = new ArrayList();
		// Without a "list" key the result is an empty list.
		JSONArray dataArray = (JSONArray)m.get("list");
		if(dataArray != null){
			Iterator it = dataArray.iterator();
			while(it.hasNext()){
				// Each element must be a JSONObject, which is a Map, for toObject to accept it.
				JSONObject jsonObject = (JSONObject)it.next();
				docs.add(toObject(jsonObject));
			}
		}
		
		return docs;
	}
	

}
