/*
 * Exercises the document API's share, search, rights, download-permission and export-bypass calls
 * against the server that StandInTest starts once and signs in to as admin. Tests that touch
 * documents make their own folder under Workspace with a nanoTime suffix and upload small text
 * files into it, so they keep apart even though every test shares one server. Answers are read
 * through Result's count, row and JSON accessors and compared with what was sent.
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaredex.xedrm.api.domain.Document;
import com.quaredex.xedrm.api.domain.FolderRights;
import com.quaredex.xedrm.api.resp.ErrCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ShareSearchRightsTest extends StandInTest {

	/**
	 * JUnit builds a new instance for each test, but every instance wraps the same admin
	 * connection, so calls here run as admin unless a test opens its own XeConnect.
	 */
	private final XeDocument docs = new XeDocument(con);

	/**
	 * rightLevel is typed Object so a test can send it as an Integer (3) or as a String ("4", "1",
	 * "0").
	 */
	private static Map<String, Object> right(String privGroup, Object rightLevel) {
		Map<String, Object> right = new HashMap<String, Object>();
		right.put("privGroup", privGroup);
		right.put("rightLevel", rightLevel);
		return right;
	}

	@Test
	public void shares() {
		String id = upload(newFolder("share"), "s.txt", "s");
		List<Map<String, Object>> privs = Collections.singletonList(right("dm_applicant", 3));
		assertTrue(docs.createShareURL(id, "false", privs).isSuccess());
		// createShareURL takes no count, so the share holding count "10" can only be the one made
		// here; the "false" lookup below is expected to find it, so the lookup flag does not
		// follow the second argument of the create calls.
		assertTrue(docs.createShare(id, "true", "20301231", "10", privs).isSuccess());
		Result urls = docs.getShareURLInfo(id, "true");
		assertEquals(1, urls.getCount());
		// The privs come back as the list that was sent, so the first entry's privGroup is reached
		// through raw List and Map casts.
		assertEquals("dm_applicant", ((Map) ((List) urls.getData(0).get("privs")).get(0)).get("privGroup"));
		assertEquals("10", docs.getShareURLInfo(id, "false").getColumnAsString(0, "count"));
		// Deleting by "true" must leave the other share: the "true" lookup drops to 0 while the
		// "false" lookup still finds 1.
		assertTrue(docs.deleteShareUrl(id, "true").isSuccess());
		assertEquals(0, docs.getShareURLInfo(id, "true").getCount());
		assertEquals(1, docs.getShareURLInfo(id, "false").getCount());
	}

	@Test
	public void search() {
		// The token in both file names keeps the name search from matching documents that other
		// tests upload to the same server.
		String token = "find" + System.nanoTime();
		String f = newFolder("search");
		String a = upload(f, token + "-a.txt", "the quick fox"), b = upload(f, token + "-b.txt", "lazy dog");
		Map<String, String> param = new HashMap<String, String>();
		// The requests travel as one JSON array in a string; a document matches when its
		// object_name contains the token, which holds for both a and b.
		param.put("basicSearchRequests", "[{\"value\":\"" + token + "\",\"searchFieldNames\":\"attr\",\"attrNames\":\"object_name\"}]");
		assertEquals(2, docs.searchDoc(param).getCount());
		// Sorting by name DESC puts token-b.txt ahead of token-a.txt, so the first rid is b.
		assertEquals(b, docs.searchDoc(param, "name", "DESC").getColumnAsString(0, "rid"));
		assertEquals(1, docs.searchDoc(param, "name", "ASC", "2", "1", "true").getCount());
		Map<String, String> option = new HashMap<String, String>();
		option.put("pageSize", "1");
		assertEquals(1, docs.searchDoc(param, option).getCount());
		// Adding a createdAtFrom bound far in the future to the same param excludes both
		// documents, since both were created before that day.
		param.put("attrValueList", "{\"attribute\":[{\"values\":[\"2999-01-01\"],\"name\":\"createdAtFrom\"}]}");
		assertEquals(0, docs.searchDoc(param).getCount());
		List<Document> byName = docs.searchDoc(f, token + "-a", null, null);
		assertEquals(a, byName.get(0).getEid());

		assertEquals(2L, docs.analyze(Arrays.asList(a, b)).getJsonObject().get("count"));
		// "quick fox" appears only in a's content, not in any file name, so this search can only
		// find a through its content.
		List<Document> full = docs.searchFullDoc("1", "10", null, null, "quick fox");
		assertEquals(a, full.get(0).getEid());
	}

	@Test
	public void rightsAreKeptAsSent() {
		String id = upload(newFolder("rights"), "r.txt", "r");
		FolderRights rights = new FolderRights();
		rights.setPrivGroup("dm_alias");
		rights.setRightLevel("1");
		rights.setInDefault(true);
		// The rights, the inDefault flag and the profile id acl-1 are all expected back from
		// getRights exactly as sent.
		assertTrue(docs.saveRights(id, "acl-1", Arrays.asList(rights)).isSuccess());
		Result kept = docs.getRights(id);
		assertEquals("dm_alias", kept.getColumnAsString(0, "privGroup"));
		assertEquals(true, kept.getData(0).get("inDefault"));
		assertEquals("acl-1", kept.getJsonObject().get("securityProfileId"));

		List<Map<String, Object>> groups = Collections.singletonList(right("grp", "4"));
		assertTrue(docs.saveRights(id, "acl-2", Arrays.asList(rights), groups).isSuccess());
		// This overload also takes a privGroup list; exactly the one group sent is expected to be
		// kept.
		assertEquals(1, ((List) docs.getRights(id).getJsonObject().get("privGroup")).size());
		assertTrue(docs.saveRightsSimple(id, "acl-3", groups).isSuccess());
		// After saveRightsSimple the first rights row is expected to be grp, not the dm_alias
		// entry saved before.
		assertEquals("grp", docs.getRights(id).getColumnAsString(0, "privGroup"));
		List<Map<String, Object>> permission = Collections.singletonList(Collections.singletonMap("10", (Object) "EVERYBODY"));
		assertTrue(docs.saveRightsSimple(id, "acl-4", groups, permission).isSuccess());
		assertEquals(1, ((List) docs.getRights(id).getJsonObject().get("permission")).size());
		assertTrue(docs.saveRightsSimpleWithPrivGroup(id, "acl-5", groups, groups).isSuccess());
		assertEquals("acl-5", docs.getRights(id).getJsonObject().get("securityProfileId"));
		// This test saves five profiles (acl-1 to acl-5), and the check uses at least 5 because
		// another test on the same server saves profiles too.
		assertTrue(docs.getTemplateList().getCount() >= 5);
		// admin uploaded the element and so owns it, and opening is expected to be allowed.
		assertEquals("Y", docs.contextMenu(id, "0").getJsonObject().get("openDoc"));
	}

	@Test
	public void downloadPermissionGrantedRefusedOrNoPath() {
		String f = newFolder("perm");
		String open = upload(f, "open.txt", "o"), closed = upload(f, "closed.txt", "c");
		// The rights name "reader" directly as privGroup; a user with that name is created next
		// and signed in on its own connection, so the checks below run as that user rather than as
		// the owner admin.
		docs.saveRightsSimple(open, "acl-open", Arrays.asList(right("reader", "1")));
		docs.saveRightsSimple(closed, "acl-closed", Arrays.asList(right("reader", "0")));
		new XeUserGroup(con).createUser("reader", "Reader", "pw", null);
		XeElement asReader = new XeElement(new XeConnect(url, "reader", "pw"));
		// Replacing "open" in this path gives the path of closed.txt, and likewise a path where no
		// element exists.
		String path = docs.getDocument(open).getFullPath();

		Result granted = asReader.checkDownloadPermission(path, "0");
		assertEquals(true, granted.getJsonObject().get("downloadPerm"));
		assertEquals(open, granted.getJsonObject().get("elementId"));
		Result refused = asReader.checkDownloadPermission(path.replace("open", "closed"), "0");
		assertEquals(false, refused.getJsonObject().get("downloadPerm"));
		// Refusal is reported in downloadPerm while the call itself still succeeds.
		assertTrue(refused.isSuccess());
		Result none = asReader.checkDownloadPermission(path.replace("open", "none"), "0");
		assertEquals("FOL0003", none.getReturnCode());
		// For a path with no element the return code is FOL0003 and httpStatus is expected as the
		// int 0.
		assertEquals(0, none.getJsonObject().get("httpStatus"));
	}

	@Test
	public void exportBypassInEachForm() {
		String id = upload(newFolder("bypass"), "e.txt", "e");
		// The four overloads take one id or a list, with a Date, string dates or only an expiry;
		// each answers one row per element, and string dates come back unchanged.
		assertEquals(1, docs.exportBypass(id, "admin").getCount());
		assertEquals(1, docs.exportBypass(Arrays.asList(id), "admin", new Date(), null).getCount());
		Result dated = docs.exportBypass(Arrays.asList(id), "admin", "2024-01-01", "2024-12-31");
		assertEquals("2024-01-01", dated.getColumnAsString(0, "start"));
		assertEquals("2024-12-31", docs.exportBypass(id, "admin", null, "2024-12-31").getColumnAsString(0, "expiry"));
	}

	@Test
	public void exportBypassChecksBeforeSending() {
		assertEquals(ErrCode.ERR_0004.toString(), docs.exportBypass("x", "admin", "not a date", null).getReturnCode());
		// With a null id and a bad expiry, the date error wins over the missing id: the code is
		// ERR_0004 and the message names "soon".
		Result badDateFirst = docs.exportBypass((String) null, "admin", "2024-01-01", "soon");
		assertEquals(ErrCode.ERR_0004.toString(), badDateFirst.getReturnCode());
		assertTrue(badDateFirst.getErrorMessage().contains("soon"));
		// When the dates are absent, the missing id is reported with the message "elements".
		assertEquals("elements", docs.exportBypass((String) null, "admin", null, null).getErrorMessage());
		assertEquals(ErrCode.ERR_0001.toString(), docs.exportBypass(new ArrayList<String>(), "admin", null, (Date) null).getReturnCode());
		// Here the start date is valid, so ERR_0001 can only come from the null list.
		assertEquals(ErrCode.ERR_0001.toString(), docs.exportBypass((List<String>) null, "admin", "2024-01-01", null).getReturnCode());
	}
}
