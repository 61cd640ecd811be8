/*
 * Covers document metadata against a live server: tags, the category tree and the categories
 * attached to a file, ratings, two-way links and shortcut files, bookmarks by type, custom
 * attributes and counters, and thumbnails with video play time. The last test builds an Element
 * from literal JSON to check how attribute and link-from values are read. Each server test works
 * in its own folder from newFolder.
 */
package com.quaredex.xedrm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaredex.xedrm.api.domain.Document;
import com.quaredex.xedrm.api.domain.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.junit.Test;

public class MetadataTest extends StandInTest {

	private final XeDocument docs = new XeDocument(con);

	@Test
	public void tagsAndCategories() {
		String id = upload(newFolder("tags"), "t.txt", "t");
		// Tags go in as one comma-joined string and come back in the same order.
		assertTrue(docs.addTagToElement(id, "red,blue").isSuccess());
		assertEquals("red,blue", docs.getDocument(id).getTags());

		// An empty parent makes a top-level category. catSub and catAlt are both placed under
		// catTop.
		assertTrue(docs.createEclass("", "catTop", "Top").isSuccess());
		assertTrue(docs.createEclass("catTop", "catSub", "Sub", "1").isSuccess());
		assertTrue(docs.createEclass("catTop", "catAlt", "Alt", "2").isSuccess());
		assertEquals(1, docs.getEClasses("catSub").getCount());
		// With "true" the answer includes the category's full path, /catTop/catSub.
		assertEquals("/catTop/catSub", docs.getEClasses("catSub", "true").getColumnAsString(0, "path"));
		assertTrue(docs.getEClasses("", "eclassId", "DESC").getCount() >= 3);
		assertEquals("catAlt", docs.getEClasses("catAlt", null, "desc", "ASC").getColumnAsString(0, "eclassId"));
		// Listing under catTop with "true" gives its two children.
		assertEquals(2, docs.getCategories("true", "catTop").getCount());

		assertTrue(docs.addCategoryToFile("catSub", id).isSuccess());
		assertTrue(docs.addCategoryToFile("catTop", id, "1").isSuccess());
		// Categories come back comma-joined in the order they were added. The getter's spelling is
		// as declared.
		assertEquals("catSub,catTop", docs.getDocument(id).getCatagories());
		assertTrue(docs.removeCategoryFromFile("catSub", id).isSuccess());
		assertTrue(docs.updateCategoryToElement(id, "catAlt", "add").isSuccess());
		// After "add" catAlt and "remove" catTop, only catAlt is left, since catSub was already
		// removed.
		assertTrue(docs.updateCategoryToElement(id, "catTop", "remove", "0").isSuccess());
		assertEquals("catAlt", docs.getDocument(id).getCatagories());
		assertTrue(docs.deleteCategory("catAlt").isSuccess());
		assertEquals(0, docs.getEClasses("catAlt").getCount());
	}

	@Test
	public void ratings() {
		String id = upload(newFolder("rate"), "r.txt", "r");
		assertTrue(docs.addRating(id, "4").isSuccess());
		Result rating = docs.getRating(id);
		// The overall rating reads as "4.0", while the user's own rating stays "4".
		assertEquals("4.0", rating.getJsonObject().get("rating"));
		assertEquals("4", rating.getJsonObject().get("userRating"));
		assertTrue(docs.deleteRating(id).isSuccess());
		// json-simple parses JSON integers as Long, so the count is compared to 0L.
		assertEquals(0L, docs.getRating(id).getJsonObject().get("count"));
	}

	@Test
	public void linksAndShortcuts() {
		String f = newFolder("links");
		String a = upload(f, "a.txt", "aaa"), b = upload(f, "b.txt", "b");
		// A link is two-way: each document lists the other in its first row, and deleteLink
		// removes it from both.
		assertTrue(docs.createLink(b, a).isSuccess());
		assertEquals(b, docs.getLink(a).getColumnAsString(0, "rid"));
		assertEquals(a, docs.getLink(b).getColumnAsString(0, "rid"));
		assertTrue(docs.deleteLink(a, b).isSuccess());
		assertEquals(0, docs.getLink(a).getCount());

		String g = newFolder("shortcuts");
		assertTrue(docs.createLinkFile(a, g).isSuccess());
		Document shortcut = docs.listDocument(g).get(0);
		assertEquals(a, shortcut.getLinkFromElementId());
		assertEquals("admin", shortcut.getLinkFromProducer());
		// The shortcut carries its source's id, producer and size, "3" for the three bytes of
		// "aaa".
		assertEquals("3", shortcut.getLinkFromFileSize());
		Result list = docs.getLinkFileList("1", "1000");
		assertTrue(list.getData().stream().anyMatch(r -> shortcut.getEid().equals(r.get("rid"))));
	}

	@Test
	public void bookmarksByType() {
		String f = newFolder("marks");
		String d = upload(f, "m.txt", "m");
		// Type "1" bookmarks a folder and "0" a document. The server refuses a mismatched or
		// non-numeric type.
		assertTrue(docs.addBookmark(f, "1").isSuccess());
		assertTrue(docs.addBookmark(d, "0").isSuccess());
		assertFalse("a folder bookmarked as a document", docs.addBookmark(f, "folder").isSuccess());
		assertFalse("a document bookmarked as a folder", docs.addBookmark(d, "1").isSuccess());
		assertTrue(docs.listBookmark().getData().stream().anyMatch(r -> d.equals(r.get("rid"))));
		assertTrue(docs.deleteBookmark(d, "0").isSuccess());
		assertFalse(docs.listBookmark().getData().stream().anyMatch(r -> d.equals(r.get("rid"))));
		assertTrue(docs.listBookmark().getData().stream().anyMatch(r -> f.equals(r.get("rid"))));
	}

	@Test
	public void attributes() {
		String f = newFolder("attrs");
		String id = upload(f, "x.txt", "x");
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("title", "The X");
		attrs.put("dept", "sales");
		assertTrue(docs.updateAttrEx(id, attrs).isSuccess());
		assertTrue(docs.removeAttrEx(id, Arrays.asList("dept")).isSuccess());
		// The counter starts from nothing: the first increase gives "1", the next "2".
		assertEquals("1", docs.increaseElementCustomValue(id, "views").getJsonObject().get("value"));
		assertEquals("2", docs.increaseElementCustomValue(id, "views").getJsonObject().get("value"));
		Document listed = docs.getFileFolderList(f, null, null, "true").get(0);
		// The title attribute is read back through getTitle, the removed dept attribute is gone,
		// and the counter appears as an ordinary attribute.
		assertEquals("The X", listed.getTitle());
		assertNull(listed.getAttribute("dept"));
		assertEquals("2", listed.getAttribute("views"));
	}

	@Test
	public void thumbnailsAndPlayTime() throws Exception {
		String id = upload(newFolder("thumbs"), "v.mp4", "video");
		// Before any thumbnail exists, the body is a JSON error instead of image bytes.
		assertFalse(new Result(EntityUtils.toString(docs.getThumbnail(id).getEntity())).isSuccess());
		File png = File.createTempFile("thumb", ".png");
		Files.write(png.toPath(), new byte[] { 1, 2, 3 });
		assertTrue(docs.updateThumbnail(id, png.getPath()).isSuccess());
		assertArrayEquals(new byte[] { 1, 2, 3 }, EntityUtils.toByteArray(docs.getThumbnail(id).getEntity()));
		assertTrue(docs.updateThumbnail(id, new ByteArrayInputStream(new byte[] { 4 }), "t.png").isSuccess());
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", id);
		// This overload takes the target id as "docId" in the map. As the last upload, its byte 5
		// is what the stream then returns.
		assertTrue(docs.updateThumbnail(params, null, Arrays.asList((InputStream) new ByteArrayInputStream(new byte[] { 5 })),
				Arrays.asList("t.png")).isSuccess());
		try (InputStream in = docs.getThumbnailToInputStream(id)) {
			assertEquals(5, in.read());
		}
		// The play time is "0" until a playTime attribute is set.
		assertEquals("0", docs.getVideoPlayTime(id).getJsonObject().get("playTime"));
		docs.updateAttrEx(id, Collections.singletonMap("playTime", "93"));
		assertEquals("93", docs.getVideoPlayTime(id).getJsonObject().get("playTime"));
		// The file was made outside the temporary folder rule, so it is deleted here, and only if
		// every assert before passed.
		png.delete();
	}

	@Test
	public void elementReadsAttributesAndLinkFrom() {
		Element e = new Element();
		// The numeric value 7 and size 12 are read back as the strings "7" and "12".
		e.setAttrList((JSONArray) JSONValue.parse("[{\"name\":\"title\",\"value\":\"T\"},{\"name\":\"n\",\"value\":7}]"));
		e.setLinkFrom((JSONArray) JSONValue.parse("[{\"linkFromElementid\":\"src\",\"linkFromProducer\":\"p\","
				+ "\"linkFromUserName\":\"u\",\"linkFromFileSize\":12}]"));
		assertEquals("T", e.getTitle());
		assertEquals("7", e.getAttribute("n"));
		assertNull(e.getAttribute("missing"));
		assertEquals("src", e.getLinkFromElementId());
		assertEquals("p", e.getLinkFromProducer());
		// linkFromUserName is read by getLinkFromProducerName, and the lower-case
		// "linkFromElementid" key by getLinkFromElementId.
		assertEquals("u", e.getLinkFromProducerName());
		assertEquals("12", e.getLinkFromFileSize());
	}
}
