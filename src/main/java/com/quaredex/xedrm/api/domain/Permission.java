/*
 * Maps each permission name to one bit of an integer mask, so a stored permission value can be
 * tested bit by bit with match. The lookups turn a name string back into a constant.
 */
package com.quaredex.xedrm.api.domain;

import java.util.HashSet;
import java.util.Set;

public enum Permission {
	READ("read"),
	DOWNLOAD("download"),
	WRITE("write"),
	ADD("add"),
	DELETE("delete"),
	RENAME("rename"),
	VIEW("view"),
	PRINT("print"),
	CHECK("check"),
	EXTEND_RETENTION("extend"),
	CONTROL("control"),
	MANAGER("manager");
	
	private final String name;
	private int mask;
	
	/**
	 * The binary strings give these masks: read 1, write 2, add 4, delete 8, rename 16, download
	 * 32, view 64, print 128, check 256, extend 512, control 1024, manager 4096; bit 2048 has no
	 * constant.
	 */
	Permission(String name) {
		this.name = name;
		if("read".equals(name))
			this.mask = Integer.parseInt("0000000000001", 2);
		if("write".equals(name))
			this.mask = Integer.parseInt("0000000000010", 2);
		if("add".equals(name))
			this.mask = Integer.parseInt("0000000000100", 2);
		if("delete".equals(name))
			this.mask = Integer.parseInt("0000000001000", 2);
		if("rename".equals(name))
			this.mask = Integer.parseInt("0000000010000", 2);
		if("download".equals(name))
			this.mask = Integer.parseInt("0000000100000", 2);
		if("view".equals(name))
			this.mask = Integer.parseInt("0000001000000", 2);
		if("print".equals(name))
			this.mask = Integer.parseInt("0000010000000", 2);
		if("check".equals(name))
			this.mask = Integer.parseInt("0000100000000", 2);
		if("extend".equals(name))
			this.mask = Integer.parseInt("0001000000000", 2);
		if("control".equals(name))
			this.mask = Integer.parseInt("0010000000000", 2);
		if("manager".equals(name))
			this.mask = Integer.parseInt("1000000000000", 2);
	}

	public String getName() {
		return name;
	}

	public int getMask() {
		return mask;
	}

	/**
	 * True when any bit of this mask is set in the value; for 5 (read plus add), READ and ADD
	 * match and WRITE does not.
	 */
	public boolean match(int permission) {
		return ((permission & this.mask) != 0) ? true : false;
	}
	
	/**
	 * Holds eleven constants, all except MANAGER; their masks add up to 2047.
	 */
	public static Set<Permission> all() {
		Set<Permission> permissions = new HashSet<>();
		permissions.add(READ);
		permissions.add(WRITE);
		permissions.add(ADD);
		permissions.add(DELETE);
		permissions.add(RENAME);
		permissions.add(DOWNLOAD);
		permissions.add(PRINT);
		permissions.add(CHECK);
		permissions.add(VIEW);
		permissions.add(EXTEND_RETENTION);
		permissions.add(CONTROL);
		return permissions;
	}
	
	/**
	 * Linear search by exact, case-sensitive name; for example, "extend" gives EXTEND_RETENTION.
	 * Unknown names give null, and a null argument throws NullPointerException.
	 */
	public static Permission getPermission(String permission) {
		
		for(Permission authType : Permission.values()) {
			if(permission.equals(authType.getName())) {
				return authType;
			}
		}
		return null;
	}
	
	/**
	 * Performs the same name lookup as getPermission.
	 */
	public static Permission getSecureAccessPermission(String permission) {
		
		for(Permission authType : Permission.values()) {
			if(permission.equals(authType.getName())) {
				return authType;
			}
		}
		return null;
	}
	
	public String toString() {
		return this.name;
	}  
	
	
}
