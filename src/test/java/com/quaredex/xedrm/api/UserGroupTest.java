/*
 * Drives user, group, privilege-group, code and volume calls through XeUserGroup, XeCode and
 * XeVolume on the shared admin connection, and checks domain helpers (Permission,
 * FolderRightsSimple, ACL, DocType, ActionStatus) that need no server. Sign-in is tested by
 * constructing new XeConnect objects, which are expected to throw XAPIException when the
 * credentials are refused. User and group names are fixed rather than time-stamped, and some
 * assertions count on no other test using words such as "User " or "Coast".
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaredex.xedrm.api.action.tracking.ActionStatus;
import com.quaredex.xedrm.api.domain.ACL;
import com.quaredex.xedrm.api.domain.Code;
import com.quaredex.xedrm.api.domain.DocType;
import com.quaredex.xedrm.api.domain.FolderRightsSimple;
import com.quaredex.xedrm.api.domain.Permission;
import com.quaredex.xedrm.api.resp.ErrCode;
import com.quaredex.xedrm.api.util.TripleDesImplementation;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UserGroupTest extends StandInTest {

	private final XeUserGroup ug = new XeUserGroup(con);

	@Test
	public void users() throws Exception {
		assertTrue(ug.createUser("u1", "User One", "pw1", null).isSuccess());
		// Constructing a connection signs in, so this line fails the test if the new password is
		// refused.
		new XeConnect(url, "u1", "pw1");
		ug.addGroup("team", "Team");
		assertTrue(ug.createUser("u2", "User Two", "pw2", "team").isSuccess());
		// The second argument is the password (it signs in as "new" below) and the last one,
		// false, disables the user, which getUser reports as the string "false".
		assertTrue(ug.modifyUser("u1", "new", null, null, "u1@example.org", "Seoul", false).isSuccess());
		Map<String, Object> u1 = ug.getUser("u1").getData(0);
		assertEquals("u1@example.org", u1.get("email"));
		assertEquals("false", u1.get("enabled"));
		assertNotEquals("new", TripleDesImplementation.getInstance().encryptText("new"));
		// Nulls leave the other fields as they were, so the password stays "new" and only enabled
		// changes.
		assertTrue(ug.modifyUser("u1", null, null, null, null, null, true).isSuccess());
		new XeConnect(url, "u1", "new");
		try {
			new XeConnect(url, "u1", "pw1");
			fail("signed in with the old password");
		} catch (XAPIException e) {
			// The refused old password is expected to carry error code "-100".
			assertEquals("-100", e.getErrorCode());
		}
		// The text ends in a space, so "Volume User" from the volumes test does not match; only
		// "User One" and "User Two" do.
		assertEquals(2, ug.listUserByUsername("User ", "1", "10").getCount());
		assertEquals("u2", ug.listUserByGroupId("team", "1", "10").getColumnAsString(0, "userName"));
		assertTrue(ug.removeUser("u2").isSuccess());
		// Once a user is removed, getUser fails rather than answering an empty row.
		assertFalse(ug.getUser("u2").isSuccess());
	}

	@Test
	public void groupsAndMembers() {
		assertTrue(ug.addGroup("sales", "Sales").isSuccess());
		assertTrue(ug.addGroup("east", "sales", "Sales East").isSuccess());
		// east and west both get sales as parent; west also gets admin as manager.
		assertTrue(ug.addGroup("west", "sales", "Sales West", "admin").isSuccess());
		assertTrue(ug.modifyGroup("west", "Sales West Coast").isSuccess());
		// Both new descriptions end in "Coast", which the name search below relies on.
		assertTrue(ug.modifyGroup("east", "sales", "Sales East Coast").isSuccess());
		assertTrue(ug.modifyGroup("east", "sales", "Sales East Coast", "admin").isSuccess());
		assertEquals(2, ug.listGroup("sales").getCount());
		assertEquals(2, ug.pagingGroupByName("Coast").getCount());
		// The id search matches a fragment, so "wes" finds west.
		assertEquals("west", ug.pagingGroupById("wes").getColumnAsString(0, "groupId"));

		ug.createUser("seller", "Seller", "pw", "sales");
		Result members = ug.listGroupAndUser("sales");
		assertEquals(3, members.getCount());
		// The listing puts the two child groups first and then the user seller, so row 2 is the
		// user.
		assertEquals("user", members.getColumnAsString(2, "type"));

		// The privilege group's id is generated, so it is read back from the answer.
		String priv = ug.addPrivGroup("Friends", "elem-1").getColumnAsString(0, "groupId");
		List<String> users = Arrays.asList("seller", "admin");
		assertTrue(ug.addMembersToPrivGroup(priv, users, Collections.singletonList("east")).isSuccess());
		assertEquals(3, ug.listMembers(priv).getCount());
		// Removing admin and east leaves seller as the only member.
		assertTrue(ug.removeMembersFromPrivGroup(priv, Collections.singletonList("admin"), Collections.singletonList("east")).isSuccess());
		assertEquals("seller", ug.listMembers(priv).getColumnAsString(0, "userName"));
		assertTrue(ug.removeGroup(priv).isSuccess());
		assertFalse(ug.listMembers(priv).isSuccess());
	}

	@Test
	public void codes() {
		XeCode codes = new XeCode(con);
		// The server's code table is DOC Document, IMG Image, CTR Contract and RPT Report; sorted
		// by name, Contract comes first.
		List<Code> byName = codes.listCode(null, null, "name", null);
		assertEquals("Contract", byName.get(0).getName());
		// Names containing "o" are Document, Contract and Report; sorted by code they are CTR,
		// DOC, RPT, so a page of one at page 2 is DOC.
		List<Code> page = codes.listCode("2", "1", "code", "o");
		assertEquals(1, page.size());
		assertEquals("DOC", page.get(0).getCode());
		assertEquals("Image", codes.getCode("IMG", null).getName());
	}

	@Test
	public void volumes() throws Exception {
		ug.createUser("vol", "Volume User", "pw", null);
		XeVolume volumes = new XeVolume(con);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The first call passes a Date start and no end, the later one string dates; getUser
		// exposes the volume as volume_info, with maxSize and dates as strings.
		assertTrue(volumes.updateVolumeMaxSize("vol", 1024L, day.parse("2026-01-01"), null).isSuccess());
		Map info = (Map) ug.getUser("vol").getJsonObject().get("volume_info");
		assertEquals("1024", info.get("maxSize"));
		assertEquals("2026-01-01", info.get("start"));
		assertTrue(volumes.updateVolumeMaxSize("vol", 2048L, "2026-02-01", "2026-12-31").isSuccess());
		info = (Map) ug.getUser("vol").getJsonObject().get("volume_info");
		assertEquals("2048", info.get("maxSize"));
		assertEquals("2026-12-31", info.get("end"));
		Result missing = volumes.updateVolumeMaxSize("nobody", 1L, day.parse("2026-01-01"), null);
		// An unknown user gives ERR_0004.
		assertEquals(ErrCode.ERR_0004.toString(), missing.getReturnCode());
	}

	@Test
	public void domainHelpers() {
		assertTrue(Permission.READ.match(5));
		assertTrue(Permission.ADD.match(5));
		assertFalse(Permission.WRITE.match(5));
		assertTrue(Permission.MANAGER.match(4096));
		assertEquals(Permission.EXTEND_RETENTION, Permission.getPermission("extend"));
		// The lookup name is case-sensitive: "extend" finds EXTEND_RETENTION while "EXTEND" gives
		// null.
		assertNull(Permission.getPermission("EXTEND"));
		assertEquals(11, Permission.all().size());
		// all() holds eleven permissions and leaves MANAGER out.
		assertFalse(Permission.all().contains(Permission.MANAGER));

		FolderRightsSimple user = new FolderRightsSimple("u");
		user.setGroupType(FolderRightsSimple.GROUPTYPE_USERGROUP);
		FolderRightsSimple priv = new FolderRightsSimple("p");
		priv.setGroupType(FolderRightsSimple.GROUPTYPE_PRIVGROUP);
		assertEquals(1, user.getPrivType());
		assertEquals(6, priv.getPrivType());
		// With no group type set, privType is expected to be 2.
		assertEquals(2, new FolderRightsSimple("g").getPrivType());
		assertEquals("PRIVGROUP", FolderRightsSimple.getType(1));
		assertEquals(2, FolderRightsSimple.getTypeId("POSITION"));
		// getType and getTypeId map between ids and names, with -1 for an unknown name.
		assertEquals(-1, FolderRightsSimple.getTypeId("unknown"));

		ACL a = new ACL("sc", "role", "read", ACL.TYPE_USER);
		// Equality and hash code are expected to follow the constructor arguments: changing the
		// first, third or fourth makes the ACLs differ.
		assertEquals(a, new ACL("sc", "role", "read", ACL.TYPE_USER));
		assertEquals(a.hashCode(), new ACL("sc", "role", "read", ACL.TYPE_USER).hashCode());
		assertNotEquals(a, new ACL("other", "role", "read", ACL.TYPE_USER));
		assertNotEquals(a, new ACL("sc", "role", "write", ACL.TYPE_USER));
		assertNotEquals(a, new ACL("sc", "role", "read", ACL.TYPE_GROUP));

		assertEquals("ACT_CONDITION", DocType.ACTIONCONDITION);
		assertEquals("Categories", DocType.CATEGORIES_ECLASSID);
		assertTrue(DocType.SystemEClass.TAGS.same("Tags"));
		assertTrue(ActionStatus.isStopped(ActionStatus.Declined));
		assertFalse(ActionStatus.isStopped(ActionStatus.Running));
		// A null value is expected to give New rather than throw.
		assertEquals(ActionStatus.New, ActionStatus.valueOf((java.io.Serializable) null));
	}
}
