/*
 * Holds one access entry pairing a secure class id with a role id and a privilege string, tagged
 * by one of the four TYPE_ constants and optionally bounded by start and end dates. Equality and
 * hashing both use id, role, privilege and type, so two entries that differ only in their dates
 * count as the same entry in a set or as a map key.
 */
package com.quaredex.xedrm.api.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ACL implements Serializable {
	/**
	 * Type codes stored in privType: 1 and 2 for plain user and group entries, 3 and 4 for the
	 * owner variants.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_USER_OWNER =3; //get access type( Document Permission exception for owner)
	public static final int TYPE_GROUP_OWNER =4;
	//DB Field
	private String secureClassId;
	private String roleId;
	private String priviledge;
	
	//optional fields
	private int privType = TYPE_GROUP;
	private Date startDate;
	private Date endDate;
	
	public ACL() {
		
	}
	
	/**
	 * Copies id, role, privilege and type through the four-argument constructor; the start and end
	 * dates are not carried over, so the copy has null dates.
	 */
	protected ACL getClone() {
		return new ACL(this.getSecureClassId(), this.getRoleId(), this.getPriviledge(), this.getPrivType());
	}
	
	/**
	 * privType keeps its field default TYPE_GROUP (2) here, so an entry built without a type is
	 * treated as a group entry.
	 */
	public ACL(String secureClassId, String roleId, String priviledge) {
		super();
		this.secureClassId = secureClassId;
		this.roleId = roleId;
		this.priviledge = priviledge;
	}
	
	public ACL(String secureClassId, String roleId, String priviledge, int privType) {
		super();
		this.secureClassId = secureClassId;
		this.roleId = roleId;
		this.priviledge = priviledge;
		this.privType = privType;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public int getPrivType() {
		return privType;
	}
	public void setPrivType(int privType) {
		this.privType = privType;
	}
	
	public String getSecureClassId() {
		return secureClassId;
	}
	public void setSecureClassId(String secureClassId) {
		this.secureClassId = secureClassId;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getPriviledge() {
		return priviledge;
	}
	
	/**
	 * Throws NullPointerException when no privilege is set, since trim is called directly on the
	 * field.
	 */
	public String getPriviledgeTrim() {
		return priviledge.trim();
	}
	
	public void setPriviledge(String priviledge) {
		this.priviledge = priviledge;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (
				(secureClassId == null) ? 0 : secureClassId.hashCode());
		result = prime * result + (
				(roleId == null) ? 0 : roleId.hashCode());
		result = prime * result + ((
				priviledge == null) ? 0 : priviledge.hashCode());
		// privType is added last without scaling, so two entries equal in id, role and privilege
		// but typed 1 and 2 get hash values that differ by exactly 1.
		result = prime * result + ( privType);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj){
			return true;
		}
		
		if (obj == null){
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ACL other = (ACL) obj;
		// Equality compares what hashCode mixes: id, role, privilege and type.
		if (this.privType != other.privType){
			return false;
		}
		return Objects.equals(secureClassId, other.secureClassId) && Objects.equals(roleId, other.roleId)
				&& Objects.equals(priviledge, other.priviledge);
	}

	@Override
	public String toString() {
		return "ACL [secureClassId=" + secureClassId + ", roleId=" + roleId
				+ ", priviledge=" + priviledge + "]";
	}
	
}
