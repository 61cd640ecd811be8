/*
 * Collects system class names as string constants, each read from the SystemEClass enum except
 * VERDOC, which has no enum entry and is a literal.
 */
package com.quaredex.xedrm.api.domain;

import java.io.Serializable;

public class DocType implements Serializable {
	private static final long serialVersionUID = 2L;
	/* System EClass */
	//database 테이블 리스트 정보와 EClass이름 및 Folder id 기반한다.
	public static final String IMAGE = SystemEClass.IMAGE.getName();
	public static final String VERDOC = "VERDOC"; //이름으로 한다
	public static final String RULE = SystemEClass.RULE.getName();
	public static final String COMMENT = SystemEClass.COMMENT.getName();
	public static final String RATINGS = SystemEClass.RATINGS.getName();
	public static final String RATING = SystemEClass.RATING.getName();
	public static final String DYNAMICFOLDER = SystemEClass.DYNAMICFOLDER.getName();
	public static final String ACTION = SystemEClass.ACTION.getName();
	/**
	 * Resolves to "ACT_CONDITION", not the enum constant's own spelling, because getName returns
	 * the stored string.
	 */
	public static final String ACTIONCONDITION = SystemEClass.ACTIONCONDITION.getName();
	public static final String FOLDER_ECLASSID = SystemEClass.FOLDER.getName();
	/**
	 * These two hold the mixed-case names "Categories" and "Tags".
	 */
	public static final String CATEGORIES_ECLASSID = SystemEClass.CATEGORIES.getName();
	public static final String TAGS_ECLASSID = SystemEClass.TAGS.getName();
	
	public static final String DASHBOARD = SystemEClass.DASHBOARD.getName();
	public static final String SAVED_SEARCH = SystemEClass.SAVED_SEARCH.getName();
	
	public static enum SystemEClass {
		IMAGE("IMAGE"),RULE("RULE"),COMMENT("COMMENT"),RATINGS("RATINGS"),RATING("RATING"),DYNAMICFOLDER("DYNAMICFOLDER"),ACTION("ACTION")
		,ACTIONCONDITION("ACT_CONDITION"),FOLDER("FOLDER"),INVOKEDPROG("INVOKEDPROG"), EXTERNALFOLDER("EXTERNALFOLDER"), 
		/**
		 * These entries, like INVOKEDPROG and EXTERNALFOLDER, have no matching string constant
		 * above and are reached only through the enum.
		 */
		PROCDEF("PROCDEF"), STAFFDEF("STAFFDEF"), WEBDAV("WEBDAV"), WFOLDER("WFOLDER")					
		,CATEGORIES("Categories"),TAGS("Tags") 
		,DASHBOARD("Dashboard"), SAVED_SEARCH("SAVED_SEARCH");
		
		private String name;
		SystemEClass(String name){
			this.name = name;
		}
		public String getName(){
			return this.name;
		}
		
		/**
		 * Exact, case-sensitive match on the stored name: same("categories") is false for
		 * CATEGORIES, and a null argument gives false.
		 */
		public boolean same(String name) {
			return this.name.equals(name);
		}
	}
}
