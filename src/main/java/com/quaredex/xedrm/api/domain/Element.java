/*
 * Holds one repository item's metadata and converts server map data into it. Plain fields are
 * filled by setters or by toObject, which reads a handful of keys from one map; toJavaObject
 * applies toObject to each entry of a "list" array. Free-form attributes live in the private
 * attrMap, which setAttrList and setLinkFrom fill and which getTitle, getAttribute and the
 * linkFrom getters read. Those readers therefore return null until one of the two setters has
 * supplied the matching key. The class also carries integer codes for element kinds and for lock,
 * index and processing states.
 */
package com.quaredex.xedrm.api.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Element implements Serializable {
	private static final long serialVersionUID = 1L;

	/*shared   - 0 */public static final int TYPE_SHARED = 0; 
	/*workspace- 1 */public static final int TYPE_WORKSPACE = 1;
	/*ECM      - 2 */public static final int TYPE_ECM = 2;
	/*ACL      - 4 */public static final int TYPE_ACL = 4;
	/*default*/ public static final int TYPE_DEFAULT = 0;
	/*ALL*/ 	 public static final int TYPE_ALL = 9;
	
	public static final int TYPE_REQUEST = 6;
	public static final int TYPE_APRROVAL = 7;
	public static final int TYPE_COMPLETE = 8;
	public static final int TYPE_PRIVATEACL = 15;
	
	public static final String SHARED = "Shared";
	public static final String WORKSPACE = "Workspace";
	public static final String RULES="Rules";
	public static final String COMMENTS="Comments";
	public static final String RATINGS="Ratings";

	
	public static final String REWRITE_LINE = "RewriteLine";
	public static final int ELEMENT_SIZE = 16;

	public static final int SECURITYTYPE_FOLDER = 0;
	public static final int SECURITYTYPE_PROFILE = 1;
	public static final int SECURITYTYPE_DOC = 2;

	public static final String ROOTID = "SPACE_ROOT";
	public static final String DEFAULTWORKSPACE = WORKSPACE;
	public static final String DEFAULTSHARED = SHARED;
	
	public static final String GROUPS_FODLERID = "Sites";

	public static final int DOC_UNLOCKED = 0;
	public static final int DOC_CHECKED_OUT = 1;
	public static final int DOC_LOCKED = 2;
	public static final int DOC_VERSION = 3;
	public static final int DOC_SHARED = 4;
	
	/**
	 * Deletion modes with integer codes; DELETE (1) and EXPIRE (-1) carry the same numbers as
	 * TYPE_DELETED and TYPE_EXPIRED below.
	 */
	public enum DeleteType {
		DELETE(1), 
		EXPIRE(-1), 
		FORCE(-2);
		private final int type;
		DeleteType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
		
		/**
		 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
		 * static type is DeleteType; it compares the codes and throws NullPointerException for a
		 * null argument.
		 */
		public boolean equals(DeleteType type) {
			return (type.getType() == getType());
		}
	}
	
	public static final int INDEX_TO_INDEX = 0;
	public static final int INDEX_INDEXED = 1;
	public static final int INDEX_SKIP = 2;
	public static final int INDEX_ERROR = 3;
	
	/**
	 * Record-state codes; TYPE_SYSTEM has the value 9, the same number as TYPE_ALL.
	 */
	public static final int TYPE_DELETED = 1;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_EXPIRED = -1;
	public static final int TYPE_REWRITE = 2;
	public static final int TYPE_SYSTEM = 9;
	
	public static final int PROCESS_TO_PROCESS = 0;
	public static final int PROCESS_PROCESSED = 1;
	public static final int PROCESS_ERROR = 2;
	
	private String eid; // id
	private long size;
	private String lockStatus;
	private String createUser;
	private String version;
	private String docType;
	private String lockUserId;
	private String folderId; // parentid

	private String path;
	/**
	 * Raw map from attribute name to value, shared by setAttrList and setLinkFrom; neither clears
	 * it, so keys from earlier calls stay and a later write with the same key replaces the value.
	 */
	private Map attrMap = new HashMap();

	private Date createDate;
	private Date modifiedDate;
	private Date expireDate;
	private String comment;
	private String fileName;
	private String fullPath;
	private String modifiedUser;
	private String description;
	private String owner;
	private String producer;
	private String tags;
	private String catagories;
	private String rating;
	private String securityProfileId;

	/**
	 * Kept as passed to setAttrList and printed by toString; its entries are also copied into
	 * attrMap.
	 */
	private JSONArray attrList;
	private String dos_ext;
	private String r_version_label;
	
	private String idPath;
	private String deleted;
	private String r_modify_date;
	private String inherited;
	private String producer_name;
	private String representativeElementId;
	private String downloadUrl;
	private String userRating;
	private JSONArray linkFrom;
	
	
	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getLockUserId() {
		return lockUserId;
	}

	public void setLockUserId(String lockUserId) {
		this.lockUserId = lockUserId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Reads the "title" key from attrMap, so it stays null until setAttrList or setLinkFrom has
	 * stored that key; a non-string value comes back through String.valueOf.
	 */
	public String getTitle() {
		Object title = attrMap.get("title");
		if(title == null) {
			return null;
		}
		return String.valueOf(title);
	}


	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getModifiedUser() {
		return modifiedUser;
	}

	public void setModifiedUser(String modifiedUser) {
		this.modifiedUser = modifiedUser;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCatagories() {
		return catagories;
	}

	public void setCatagories(String catagories) {
		this.catagories = catagories;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getSecurityProfileId() {
		return securityProfileId;
	}

	public void setSecurityProfileId(String securityProfileId) {
		this.securityProfileId = securityProfileId;
	}

	public JSONArray getAttrList() {
		return attrList;
	}

	/**
	 * Each entry must be a JSONObject whose "name" and "value" become a key and value in attrMap;
	 * another entry type throws ClassCastException. Example: [{"name":"title","value":"Plan"}]
	 * makes getTitle() return "Plan". A null array only resets the stored list and leaves attrMap
	 * as it was.
	 */
	public void setAttrList(JSONArray attrList) {
		this.attrList = attrList;
		if(attrList != null) {
			for(Object object : attrList) {
				JSONObject m = (JSONObject)object;
				attrMap.put(m.get("name"), m.get("value"));
			}
		}
	}

	/**
	 * Looks up the name in attrMap and converts with String.valueOf, so a stored Long 42 comes
	 * back as "42" and an absent key as null.
	 */
	public String getAttribute(String name) {
		Object o = attrMap.get(name);
		if(o == null) {
			return null;
		}
		return String.valueOf(o);
	}

	public String getDos_ext() {
		return dos_ext;
	}

	public void setDos_ext(String dos_ext) {
		this.dos_ext = dos_ext;
	}

	public String getR_version_label() {
		return r_version_label;
	}

	public void setR_version_label(String r_version_label) {
		this.r_version_label = r_version_label;
	}

	public String getIdPath() {
		return idPath;
	}

	public void setIdPath(String idPath) {
		this.idPath = idPath;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getR_modify_date() {
		return r_modify_date;
	}

	public void setR_modify_date(String r_modify_date) {
		this.r_modify_date = r_modify_date;
	}

	public String getInherited() {
		return inherited;
	}

	public void setInherited(String inherited) {
		this.inherited = inherited;
	}

	public String getProducer_name() {
		return producer_name;
	}

	public void setProducer_name(String producer_name) {
		this.producer_name = producer_name;
	}

	public String getRepresentativeElementId() {
		return representativeElementId;
	}

	public void setRepresentativeElementId(String representativeElementId) {
		this.representativeElementId = representativeElementId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUserRating() {
		return userRating;
	}

	public void setUserRating(String userRating) {
		this.userRating = userRating;
	}

	/**
	 * Title and the linkFrom values come from attrMap through their getters, not from fields.
	 */
	@Override
	public String toString() {
		return "Element [eid=" + eid + ", size=" + size + ", lockStatus=" + lockStatus + ", createUser=" + createUser
				+ ", version=" + version + ", docType=" + docType + ", lockUserId=" + lockUserId + ", folderId="
				+ folderId + ", path=" + path + ", title=" + getTitle() + ", createDate=" + createDate + ", modifiedDate="
				+ modifiedDate + ", expireDate=" + expireDate + ", comment=" + comment + ", fileName=" + fileName
				+ ", fullPath=" + fullPath + ", modifiedUser=" + modifiedUser + ", description=" + description
				+ ", owner=" + owner + ", producer=" + producer + ", tags=" + tags + ", catagories=" + catagories
				+ ", rating=" + rating + ", securityProfileId=" + securityProfileId + ", attrList=" + attrList
				+ ", dos_ext=" + dos_ext + ", r_version_label=" + r_version_label + ", idPath=" + idPath + ", deleted="
				+ deleted + ", r_modify_date=" + r_modify_date + ", inherited=" + inherited + ", producer_name="
				+ producer_name + ", representativeElementId=" + representativeElementId + ", downloadUrl=" + downloadUrl
				+ ", userRating=" + userRating + ", linkFromProducer="+getLinkFromProducer() + ",linkFromElementId="+getLinkFromElementId()+", linkFromFileSize="+getLinkFromFileSize()+"]";
	}

	/**
	 * Builds an element from a map with keys rid, text, owner_name, idPath and the two date keys;
	 * an empty map gives null and a null map throws NullPointerException.
	 */
	public static Element toObject(Map m) {
		if(m.size() == 0) {
			return null;
		}
		Object rid = m.get("rid");
		Object name = m.get("text");
		
		Object createDate = m.get("r_creation_date");
		Object modifiedDate = m.get("r_modify_date");

		Object owner = m.get("owner_name");
		Object path  = m.get("idPath");

		Element f = new Element();
		// String.valueOf turns an absent key into the text "null", so these four fields are never
		// Java null after this call.
		f.setEid(String.valueOf(rid));
		f.setFileName(String.valueOf(name));
		f.setOwner(String.valueOf(owner));
		f.setPath(String.valueOf(path));
		
		
		// Both dates use one pattern, e.g. "2020-01-31 13:05:00". A missing creation date is
		// skipped, as in Document.toObject; on a parse error the rest of the block is skipped and
		// the exception is swallowed.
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
	 * Expects m to hold a JSONArray under "list" whose entries are JSONObjects; each entry goes
	 * through toObject in order, and an empty entry adds null to the result. Without a "list" key
	 * the loop throws NullPointerException.
	 */
	public static List<Element> toJavaObject(Map m) {
		List<Element> elements = new ArrayList<Element>();
		JSONArray list = (JSONArray)m.get("list");
		for(Object object : list) {
			elements.add(toObject((JSONObject)object));
		}
		return elements;
	}

	private String l1;
	public String getL1() {
		return l1;
	}

	public void setL1(String l1) {
		this.l1 = l1;
	}

	/**
	 * Copies every key of every JSONObject in the array straight into attrMap, the same map
	 * setAttrList fills, so a link key such as "title" would replace an attribute of that name.
	 * The linkFrom getters below read keys filled here.
	 */
	public void setLinkFrom(JSONArray linkFrom) {
		this.linkFrom = linkFrom;
		if(linkFrom!= null) {
			for(Object object : linkFrom) {
				JSONObject m = (JSONObject)object;
				Iterator<String> i = m.keySet().iterator();
				while(i.hasNext()) {
					String key = i.next();
					attrMap.put(key, m.get(key));
				}
			}
		}
	}
	
	public String getLinkFromProducer() {
		Object producer = attrMap.get("linkFromProducer");
		if(producer == null) {
			return null;
		}
		return String.valueOf(producer);
	}
	
	/**
	 * Reads the key "linkFromElementid" with a lowercase id, so the source data must use that
	 * exact spelling.
	 */
	public String getLinkFromElementId() {
		Object elementid = attrMap.get("linkFromElementid");
		if(elementid == null) {
			return null;
		}
		return String.valueOf(elementid);
	}
	
	
	/**
	 * Reads "linkFromUserName"; unlike the other linkFrom getters it is not part of toString.
	 */
	public String getLinkFromProducerName() {
		Object userName = attrMap.get("linkFromUserName");
		if(userName == null) {
			return null;
		}
		return String.valueOf(userName);
	}
	
	
	public String getLinkFromFileSize() {
		Object fileSize = attrMap.get("linkFromFileSize");
		if(fileSize == null) {
			return null;
		}
		return String.valueOf(fileSize);
	}
	
}
