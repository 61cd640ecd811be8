/*
 * Exercises document calls against a live server: uploads through each overload, name clash
 * handling, paged and sorted listing, the three download forms, checkout and checkin with
 * versions, and the trash lifecycle. Each test makes its own folder with newFolder, and files are
 * uploaded with upload or from temporary files. Counts and names asserted here depend on the
 * upload order inside each test.
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quaredex.xedrm.api.domain.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest extends StandInTest {

	/**
	 * JUnit makes a new temporary folder per test and removes it afterwards. newFile fails if a
	 * name is reused within one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final XeDocument docs = new XeDocument(con);

	/**
	 * Writes the text as UTF-8 to a new temporary file and returns its path for the path-based
	 * overloads.
	 */
	private String localFile(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void uploadInEachForm() throws Exception {
		String f = newFolder("upload");
		assertTrue(docs.createDocument(f, localFile("one.txt", "1")).isSuccess());
		assertTrue(docs.createDocument(f, Arrays.asList(localFile("two.txt", "2"), localFile("three.txt", "3"))).isSuccess());
		assertTrue(docs.createDocument(f, stream("4"), "four.txt").isSuccess());
		// The answer holds one data row per uploaded stream, so two streams give a count of 2.
		assertEquals(2, docs.createDocument(f, Arrays.asList(stream("5"), stream("6")), Arrays.asList("five.txt", "six.txt")).getCount());
		// The arguments are the producer, the owner, two dates and two flags. The asserts show
		// that the second date becomes r_modify_date.
		Result dated = docs.createDocument(f, stream("7"), "seven.txt", "maker", "bob", "2020-01-02 03:04:05", "2021-01-02 03:04:05", false, false);
		Document seven = docs.getDocument((String) dated.getData(0).get("rid"));
		assertEquals("maker", seven.getProducer());
		assertEquals("bob", seven.getOwner());
		assertEquals("2021-01-02 03:04:05", seven.getR_modify_date());
		assertTrue(docs.createDocument(f, localFile("eight.txt", "8"), "maker", "2020-01-01 00:00:00").isSuccess());
		assertTrue(docs.createDocument(f, null, Arrays.asList(stream("9")), Arrays.asList("nine.txt"), false, false, null).isSuccess());
		Result template = docs.createTemplateDoc(f, "blank", "docx", false, false);
		assertEquals("blank.docx", template.getData(0).get("object_name"));
		// The total is 10: one, two, three, four, five, six, seven, eight, nine and the blank.docx
		// template.
		assertEquals(10, docs.listDocument(f).size());
	}

	@Test
	public void takenNameRefusedOverwrittenOrRenamed() {
		String f = newFolder("names");
		String id = upload(f, "a.txt", "first");
		assertFalse(docs.createDocument(f, stream("second"), "a.txt").isSuccess());
		// With the overwrite flag true, the rid stays the same and the version rises from 1.0 to
		// 1.1. With the rename flag true instead, a new document "a (1).txt" is made, the number
		// placed before the extension.
		Result over = docs.createDocument(f, null, Arrays.asList(stream("second")), Arrays.asList("a.txt"), null, null, true, false);
		assertEquals(id, over.getData(0).get("rid"));
		assertEquals("1.1", over.getData(0).get("r_version_label"));
		Result renamed = docs.createDocument(f, null, Arrays.asList(stream("third")), Arrays.asList("a.txt"), null, null, false, true);
		assertEquals("a (1).txt", renamed.getData(0).get("object_name"));
		// The uniqueness answer is the string "false", not a boolean.
		assertEquals("false", docs.checkUniqueName(f, "a.txt").getJsonObject().get("unique"));
	}

	@Test
	public void browse() {
		String f = newFolder("browse");
		new XeFolder(con).createFolder(f, "sub");
		String a = upload(f, "a.txt", "aaa");
		upload(f, "b.txt", "b");
		upload(f, "c.txt", "cc");
		// listDocument skips the "sub" folder, so page 2 with size 2 over three files holds only
		// c.txt.
		List<Document> page = docs.listDocument(f, "2", "2");
		assertEquals(1, page.size());
		assertEquals("c.txt", page.get(0).getFileName());
		// Without the flag the download URL is the text "null". With true it is filled in and
		// contains the document id.
		assertEquals("null", docs.getDocument(a).getDownloadUrl());
		assertTrue(docs.getDocument(a, true).getDownloadUrl().contains(a));

		// getFileFolderList returns the folder and the three files together, 4 items. Sorting by
		// name DESC puts "sub" first, and by size DESC puts a.txt (3 bytes) first.
		assertEquals(4, docs.getFileFolderList(f).size());
		assertEquals("sub", docs.getFileFolderList(f, "name", "DESC").get(0).getFileName());
		assertEquals("a.txt", docs.getFileFolderList(f, "size", "DESC", "true").get(0).getFileName());
		// The "file" type leaves out the folder, giving 3.
		assertEquals(3, docs.getFileFolderList(f, "name", "ASC", "file", null).size());
		assertEquals("sub", docs.getFileFolderList(f, null, null, "folder", null, true).get(0).getFileName());
		assertEquals("c.txt", docs.getFileFolderList(f, "name", "ASC", null, null, false, "2", "2").get(0).getFileName());
	}

	@Test
	public void downloadGivesTheUploadedBytes() throws Exception {
		String id = upload(newFolder("download"), "d.txt", "content");
		try (InputStream in = docs.downloadAsStream(id)) {
			assertEquals("content", new String(readAll(in), StandardCharsets.UTF_8));
		}
		HttpResponse response = docs.downloadAsResponse(id);
		assertEquals("content", EntityUtils.toString(response.getEntity()));
		File dir = tmp.newFolder();
		Result named = docs.downloadAsFile(id, dir.getPath(), "mine.txt");
		assertEquals(new File(dir, "mine.txt").getPath(), named.getJsonObject().get("path"));
		// Without a file name the server's name is used, read from Content-Disposition, so the
		// file lands as d.txt.
		Result server = docs.downloadAsFile(id, dir.getPath());
		assertEquals(new File(dir, "d.txt").getPath(), server.getJsonObject().get("path"));
		assertArrayEquals("content".getBytes(), Files.readAllBytes(new File(dir, "d.txt").toPath()));
	}

	/**
	 * Reads one byte at a time until read returns -1.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			out.write(c);
		}
		return out.toByteArray();
	}

	@Test
	public void checkoutCheckinAndVersions() throws Exception {
		String id = upload(newFolder("versions"), "v.txt", "one");
		assertTrue(docs.checkoutDocument(id).isSuccess());
		// Lock status "1" after checkout, and "0" after checkoutCancel.
		assertEquals("1", docs.getDocument(id).getLockStatus());
		// A checkin with false raises the minor version (1.0 to 1.1). With true it raises the
		// major version (to 2.0). A checkin with no checkout before it is refused.
		assertEquals("1.1", docs.checkin(id, localFile("v1.txt", "two"), false).getData(0).get("r_version_label"));
		assertTrue(docs.checkoutDocument(id, "edit", new java.util.Date()).isSuccess());
		assertEquals("2.0", docs.checkin(id, localFile("v2.txt", "three"), true).getData(0).get("r_version_label"));
		assertFalse(docs.checkin(id, localFile("v3.txt", "four"), true).isSuccess());
		docs.checkoutDocument(id);
		assertTrue(docs.checkoutCancel(id).isSuccess());
		assertEquals("0", docs.getDocument(id).getLockStatus());

		Result versions = docs.getVersion(id);
		// Three versions exist: the upload, 1.1 and 2.0. Page 2 with size 2 leaves one.
		assertEquals(3, versions.getCount());
		assertEquals(1, docs.getVersion(id, "2", "2").getCount());
		// Row 0 is the first upload: restoring it makes version 2.1 and brings back the content
		// "one".
		assertTrue(docs.restoreVersion(versions.getColumnAsString(0, "versionId")).isSuccess());
		Document restored = docs.getDocument(id);
		assertEquals("2.1", restored.getVersion());
		try (InputStream in = docs.downloadAsStream(id)) {
			assertEquals("one", new String(readAll(in), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void lifecycle() {
		String f = newFolder("life"), g = newFolder("other");
		String id = upload(f, "l.txt", "x");
		assertTrue(docs.renameDocument(id, "m.txt").isSuccess());
		assertTrue(docs.moveDocument(id, g).isSuccess());
		// The document is moved to g first, so the copy lands in f while the original stays in g.
		assertTrue(docs.copyDocument(id, f).isSuccess());
		assertEquals("m.txt", docs.listDocument(f).get(0).getFileName());
		assertEquals(g, docs.getDocument(id).getFolderId());

		assertTrue(docs.deleteDocument(id).isSuccess());
		assertTrue(docs.listDocument(g).isEmpty());
		// restore with no folder puts the document back where it was, g. After pushAdminTrash an
		// expire date is set, and restore(id, f) places it in f next to the copy, giving 2.
		assertTrue(docs.restore(id).isSuccess());
		assertEquals(1, docs.listDocument(g).size());
		assertTrue(docs.pushAdminTrash(id).isSuccess());
		assertNotNull(docs.getDocument(id).getExpireDate());
		assertTrue(docs.restore(id, f).isSuccess());
		assertEquals(2, docs.listDocument(f).size());

		assertTrue(docs.deleteDocument(id).isSuccess());
		assertTrue(docs.deleteTrash().isSuccess());
		// Once deleteTrash has emptied the trash, the deleted document can no longer be restored.
		assertFalse(docs.restore(id).isSuccess());
		Result history = docs.getHistory(docs.listDocument(f).get(0).getEid());
		assertTrue(history.getCount() > 0);
		// The copy's history starts with its "create" action. Page 1 with size 1 holds one entry.
		assertEquals("create", history.getColumnAsString(0, "action"));
		assertEquals(1, docs.getHistory(docs.listDocument(f).get(0).getEid(), "1", "1").getCount());
	}
}
