/*
 * Checks zip, unzip, their asynchronous forms and the zip download against the shared server,
 * reading document contents back with downloadAsResponse. idOf finds an element by name in a
 * folder listing, because the asynchronous calls answer with an action, not with the new element.
 * Downloads go into a JUnit TemporaryFolder, which the rule removes after each test.
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaredex.xedrm.api.action.tracking.ActionStatus;
import com.quaredex.xedrm.api.action.tracking.ExecutionDetails;
import com.quaredex.xedrm.api.domain.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest extends StandInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final XeDocument docs = new XeDocument(con);

	private String text(String docId) throws Exception {
		return EntityUtils.toString(docs.downloadAsResponse(docId).getEntity());
	}

	/**
	 * Returns the id of the first listed element with exactly that file name, or null when none
	 * matches.
	 */
	private String idOf(String folderId, String name) {
		for (Document d : docs.getFileFolderList(folderId)) {
			if (d.getFileName().equals(name)) {
				return d.getEid();
			}
		}
		return null;
	}

	@Test
	public void zipAndUnzipRoundTrip() throws Exception {
		String f = newFolder("zip");
		String a = upload(f, "a.txt", "alpha"), b = upload(f, "b.txt", "beta");
		// The first argument is a comma-separated id list, and ".zip" is expected to be appended
		// to "pair".
		Result zipped = docs.zip(a + "," + b, null, "pair", null);
		assertEquals("pair.zip", zipped.getData(0).get("object_name"));
		String target = newFolder("zipped");
		// This form zips the content of folder f into target as whole.zip, passing a password
		// argument.
		Result whole = docs.zip(null, f, target, "whole.zip", "secret");
		assertEquals(target, whole.getData(0).get("folderId"));

		// Unzipping under the name "out" makes a folder holding a.txt and b.txt in archive order,
		// so index 0 reads alpha.
		Result unzipped = docs.unzip(zipped.getColumnAsString(0, "rid"), target, "out", null);
		List<Document> out = docs.listDocument(unzipped.getColumnAsString(0, "rid"));
		assertEquals(2, out.size());
		assertEquals("alpha", text(out.get(0).getEid()));
		assertEquals("beta", text(out.get(1).getEid()));
	}

	@Test
	public void asyncActionsAreWaitedFor() throws Exception {
		String f = newFolder("async");
		String a = upload(f, "a.txt", "alpha");
		// With false the call returns once the action has started, carrying an actionId; with true
		// it waits, and its answer feeds ExecutionDetails.
		Result started = docs.zipAsync(a, null, f, "later", null, false);
		assertNotNull(started.getJsonObject().get("actionId"));
		Result done = docs.zipAsync(a, null, f, "now", null, true);
		ExecutionDetails details = new ExecutionDetails(done);
		assertEquals(ActionStatus.Completed, details.getStatus());
		assertEquals(1, details.getProcessCount());
		assertEquals(1, details.getTotalCount());
		// now.zip is looked up only after the waiting call, which guarantees it exists.
		String zipId = idOf(f, "now.zip");

		// "fast" is not waited for; "slow" is, so its folder can be read right away and holds the
		// one document from now.zip.
		assertTrue(docs.unzipAsync(zipId, f, "fast", null, false).isSuccess());
		Result unzipped = docs.unzipAsync(zipId, f, "slow", null, true);
		assertEquals("Completed", unzipped.getJsonObject().get("status"));
		String slow = idOf(f, "slow");
		assertEquals("alpha", text(docs.listDocument(slow).get(0).getEid()));
	}

	@Test
	public void downloadAsyncWritesAZipOfTheDocuments() throws Exception {
		String f = newFolder("dlzip");
		String ids = upload(f, "a.txt", "alpha") + "," + upload(f, "b.txt", "beta");
		File dir = tmp.newFolder();
		Result r = docs.downloadAsyncAsFile(ids, dir.getPath(), "both.zip");
		assertTrue(r.isSuccess());
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(dir, "both.zip"))) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		Collections.sort(names);
		assertEquals("[a.txt, b.txt]", names.toString());
		// For this id the action is expected to end as Failed, and bad.zip must not be written.
		Result failed = docs.downloadAsyncAsFile("09999999", dir.getPath(), "bad.zip");
		assertEquals("Failed", failed.getJsonObject().get("status"));
		assertFalse(new File(dir, "bad.zip").exists());
	}

	@Test
	public void executionDetailsRefusesNoResult() {
		for (Result r : new Result[] { null, new Result() }) {
			try {
				new ExecutionDetails(r);
				fail("read details from " + r);
			} catch (XAPIException e) {
				// Both null and an empty Result are refused with NO_RESULT, compared as a string.
				assertEquals(String.valueOf(XAPIException.NO_RESULT), e.getErrorCode());
			}
		}
	}
}
