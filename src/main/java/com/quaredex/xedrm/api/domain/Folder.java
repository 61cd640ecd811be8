/*
 * Builds Folder objects from server maps: toObject reads one map's rid, text, owner_name, path and
 * depth keys and parses the two dates, and toObjects applies it to each entry of a "list" array.
 * setDepth normalizes the depth text so an absent value is stored as an empty string.
 */
package com.quaredex.xedrm.api.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Folder {
	private String eid;
	private String name;
	private Date createDate;
	private Date modifiedDate;
	private String path;
	private String ownerName;
	private String depth;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	@Override
	public String toString() {
		return "Folder [eid=" + eid + ", name=" + name + ", modifiedDate=" + modifiedDate + ", path=" + path
				+ ", createDate=" + createDate + ", ownerName=" + ownerName + "]";
	}

	/**
	 * An empty map returns null; each copied value goes through String.valueOf, so an absent key
	 * becomes the text "null", except depth, which setDepth turns into "".
	 */
	public static Folder toObject(Map m) {
		if(m.size() == 0) {
			return null;
		}
		Object rid = m.get("rid");
		Object name = m.get("text");
		
		Object createDate = m.get("r_creation_date");
		Object modifiedDate = m.get("r_modify_date");

		Object owner = m.get("owner_name");
		Object path  = m.get("idPath");
		Object depth  = m.get("depth");
		Object r_folder_path  = m.get("r_folder_path");

		Folder f = new Folder();
		f.setEid(String.valueOf(rid));
		f.setName(String.valueOf(name));
		f.setOwnerName(String.valueOf(owner));
		f.setPath(String.valueOf(path));
		f.setDepth(String.valueOf(depth));
		// This second call replaces the idPath value set two lines above, so path ends up holding
		// r_folder_path.
		f.setPath(String.valueOf(r_folder_path));
		
		// A missing creation date is skipped, as in Document.toObject; a parse error on it also
		// leaves the modified date unset, and the exception is swallowed.
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(createDate!=null)
				f.setCreateDate(format.parse(String.valueOf(createDate)));
			f.setModifiedDate(format.parse(String.valueOf(modifiedDate)));
		} catch (ParseException e) {
		}
		
		return f;
	}

	/**
	 * Requires a JSONArray under "list" with JSONObject entries; an empty entry adds null to the
	 * list.
	 */
	public static List<Folder> toObjects(Map m) {
		List<Folder> elements = new ArrayList<Folder>();
		JSONArray list = (JSONArray)m.get("list");
		for(Object object : list) {
			elements.add(toObject((JSONObject)object));
		}
		return elements;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		// Covers both a real null and the "null" text that String.valueOf yields in toObject for a
		// missing depth key.
		if(depth == null || "null".equals(depth)) {
			depth = "";
		}
		this.depth = depth;
	}
}
