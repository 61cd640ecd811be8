/*
 * Describes one group's rights entry: the group id and name, which kind of target it applies to
 * (folder, security profile or document), what kind of group it is, and start and end dates.
 * Static helpers map group-type codes to labels and back, and getPrivType derives a privilege type
 * from the group type on first read and caches it.
 */
package com.quaredex.xedrm.api.domain;

import java.io.Serializable;
import java.util.Date;

public class FolderRightsSimple implements Serializable{
	public static final int TYPE_SECURITYPROFILE = 1;
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_DOC = 2;

	public static final int GROUPTYPE_USERGROUP = -1;
	public static final int GROUPTYPE_GROUP = 0;
	public static final int GROUPTYPE_PRIVGROUP = 1;
	public static final int GROUPTYPE_POSITION = 2;

	private String groupId;
	private int type = TYPE_FOLDER;
	private int groupType = GROUPTYPE_GROUP;
	private int privType= -1;
	private Date expiredday;
	private Date startday;
	private Date enddate;
	private Date startdate;

	private String detailName = "";
	private String Basic = "";

	public FolderRightsSimple(String groupId) {
		this.groupId = groupId;
	}

	public FolderRightsSimple() {}

	/**
	 * Copies only groupId, startday and expiredday; type, groupType, privType, the other dates and
	 * detailName return to their defaults in the copy.
	 */
	public FolderRightsSimple getClone(){
		FolderRightsSimple mg = new FolderRightsSimple(groupId);
		mg.setStartday(startday);
		mg.setExpiredday(expiredday);
		return mg;
	}

   
    /**
     * Uses the type field alone, so entries with the same target kind share one hash value.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + type;
        return result;
    }


	public int getPrivType() {
		// -1 means not yet chosen: the first call picks a value from groupType and caches it, so a
		// later setGroupType has no effect unless setPrivType(-1) is called. An unknown groupType
		// leaves -1, and the next call tries again.
		if(privType==-1){
			switch (groupType) {
			case GROUPTYPE_USERGROUP:privType=ACL.TYPE_USER; break;
			case GROUPTYPE_GROUP:privType=ACL.TYPE_GROUP; break;
			case GROUPTYPE_PRIVGROUP:privType=6; break;
			case GROUPTYPE_POSITION:privType=ACL.TYPE_GROUP; break;
			default:
				break;
			}
		}
		return privType;
	}

	public void setPrivType(int privType) {
		this.privType = privType;
	}

	public Date getStartday() {
		return startday;
	}

	public void setStartday(Date startday) {
		this.startday = startday;
	}

	public Date getExpiredday() {
		return expiredday;
	}

	public void setExpiredday(Date expiredday) {
		this.expiredday = expiredday;
	}

	public String getGroupId() {
		// Trims on every read; after the no-argument constructor and without setGroupId this
		// throws NullPointerException.
		return groupId.trim();
	}
	
	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}


	public String getDetailName() {
		return detailName.trim();
	}

	
	public String getGroupName() {
		return getDetailName();
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupType() {
		return groupType;
	}
	/**
	 * Maps a group-type code to its label; unknown codes give "". getTypeId reverses it but sends
	 * unknown labels to GROUPTYPE_USERGROUP and throws on null.
	 */
	public static String getType(int type){
		switch (type) {
		case GROUPTYPE_USERGROUP:return "USER";
		case GROUPTYPE_GROUP:return "GROUP";
		case GROUPTYPE_PRIVGROUP:return "PRIVGROUP";
		case GROUPTYPE_POSITION:return "POSITION";
		default:
			break;
		}
		return "";
	}
	public static int getTypeId(String type){
		if(type.equals("USER")) return GROUPTYPE_USERGROUP;
		if(type.equals("PRIVGROUP")) return GROUPTYPE_PRIVGROUP;
		if(type.equals("GROUP")) return GROUPTYPE_GROUP;
		if(type.equals("POSITION")) return GROUPTYPE_POSITION;
		return GROUPTYPE_USERGROUP;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

}
