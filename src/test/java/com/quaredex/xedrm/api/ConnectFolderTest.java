/*
 * Runs against a live server through con and covers sign-in, finding the user of a session id, and
 * folder creation, listing, paging, path lookup, copy, move, rename and delete. It also covers
 * refusal of taken names, error codes on failed lookups, and Result parsing of raw JSON. Each
 * folder test works under a new folder from newFolder, so the counts it asserts only see that
 * test's own children.
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaredex.xedrm.api.domain.Folder;

import java.util.List;

import org.junit.Test;

public class ConnectFolderTest extends StandInTest {

	/**
	 * The field initialiser uses con, so con must already be set when the subclass initialisers
	 * run.
	 */
	private final XeFolder folders = new XeFolder(con);

	@Test
	public void connectSignsInAndNamesTheUser() {
		Result user = new XeUserGroup(con).getUserOfSid(con.getSid());
		assertEquals("admin", user.getColumnAsString(0, "userName"));
		try {
			new XeConnect(url, "admin", "wrong");
			fail("signed in with a wrong password");
		} catch (XAPIException e) {
			// A refused sign-in throws XAPIException carrying the server's return code, here -100.
			assertEquals("-100", e.getErrorCode());
		}
	}

	@Test
	public void folderJobs() {
		List<Folder> roots = folders.listFolderForRoot();
		// Exactly two roots are expected. roots.get(1) is the Shared root, as the /Shared/x paths
		// below show.
		assertEquals(2, roots.size());
		String top = newFolder("jobs");
		assertTrue(folders.createFolder(top, "a").isSuccess());
		assertTrue(folders.createFolder(top, "b", "second", false).isSuccess());
		assertTrue(folders.createFolder(top, "c", null, null, null, null, null).isSuccess());
		String basic = (String) folders.createBasicFolder(top, "d").getData(0).get("rid");
		// The four children are a, b and c from createFolder, and d from createBasicFolder.
		assertEquals(4, folders.listFolder(top).size());
		// Page "2" with size "3" over four folders leaves only the fourth, d.
		List<Folder> page2 = folders.listFolder(top, "2", "3");
		assertEquals(1, page2.size());
		assertEquals("d", page2.get(0).getName());

		Folder d = folders.getFolder(basic);
		assertEquals(d.getPath(), folders.getFolderByPath(d.getPath()).getPath());
		Folder made = folders.getOrCreateFolderByPath("x/y", top);
		// The created path is d's sibling path with /d swapped for /x/y. The second call must
		// return the same eid, which shows it finds x/y instead of making it again.
		assertEquals(d.getPath().replace("/d", "/x/y"), made.getPath());
		assertEquals(made.getEid(), folders.getOrCreateFolderByPath("x/y", top).getEid());

		String x = folders.getFolderByPath(d.getPath().replace("/d", "/x")).getEid();
		// Copying x into d also copies its child y, so d/x/y can be found by path.
		assertTrue(folders.copyFolder(x, basic).isSuccess());
		assertEquals("y", folders.getFolderByPath(d.getPath() + "/x/y").getName());
		assertTrue(folders.moveFolder(x, roots.get(1).getEid()).isSuccess());
		assertEquals("/Shared/x", folders.getFolder(x).getPath());
		assertTrue(folders.renameFolder(x, "z").isSuccess());
		assertEquals("/Shared/z", folders.getFolder(x).getPath());
		assertTrue(folders.deleteFolder(x).isSuccess());
		assertFalse(folders.listFolder(roots.get(1).getEid()).stream().anyMatch(f -> f.getEid().equals(x)));
	}

	@Test
	public void takenNameIsRefusedUnlessRenameIsAllowed() {
		String top = newFolder("taken");
		folders.createFolder(top, "same");
		Result refused = folders.createFolder(top, "same");
		assertFalse(refused.isSuccess());
		// A taken name gives return code -1 under the default flags.
		assertEquals(-1, refused.getReturnCodeAsInt());
		Result renamed = folders.createFolder(top, "same", null, false, false, true);
		// With the last flag true the new folder is renamed "same (1)". createBasicFolder with the
		// taken name answers with "same" instead of failing.
		assertEquals("same (1)", renamed.getData(0).get("text"));
		Result skipped = folders.createBasicFolder(top, "same");
		assertEquals("same", skipped.getData(0).get("text"));
	}

	@Test
	public void failedGetFolderRaisesTheServersCode() {
		try {
			folders.getFolder("no-such-id");
			fail("got a folder that doesn't exist");
		} catch (XAPIException e) {
			// An unknown id surfaces as the server's NO_RESULT code. An unknown path surfaces as
			// the client code FOL0003.
			assertEquals(String.valueOf(XAPIException.NO_RESULT), e.getErrorCode());
		}
		try {
			folders.getFolderByPath("/Workspace/nothing/here");
			fail("got a folder at a path that names nothing");
		} catch (XAPIException e) {
			assertEquals("FOL0003", e.getErrorCode());
		}
	}

	@Test
	public void resultParsing() {
		Result r = new Result("{\"errcode\":\"-100\",\"errmsg\":\"no\",\"list\":[{\"a\":\"1\"}]}");
		assertFalse(r.isSuccess());
		assertEquals(-100, r.getReturnCodeAsInt());
		assertEquals("1", r.getColumnAsString(0, "a"));
		// A missing row gives null from getColumnAsString and an empty map from getData, not an
		// exception.
		assertNull(r.getColumnAsString(1, "a"));
		assertTrue(r.getData(5).isEmpty());
		Result ok = new Result("{\"errcode\":\"0\",\"errmsg\":\"\"}");
		assertTrue(ok.isSuccess());
		assertEquals(0, ok.getCount());
		// An errcode that is not numeric reads as -1 and does not count as success.
		assertEquals(-1, new Result("{\"errcode\":\"ok\"}").getReturnCodeAsInt());
		assertFalse(new Result("{\"errcode\":\"ok\"}").isSuccess());
	}
}
