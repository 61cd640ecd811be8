/*
 * serve strips an optional /api/ prefix to choose a handler and parses multipart bodies itself.
 * Then, holding the instance lock, it resolves the user from the sid parameter on every request
 * but login and sets the user, host and uploaded fields that handlers read. A Fail becomes its
 * errcode and errmsg, any other exception errcode -1, both as HTTP 200 JSON. Deleted elements stay
 * in the map with a flag until deleteTrash drops them; async handlers run on a new thread taking
 * the same lock and record their status in actions for action/getStatus.
 */
package com.quaredex.xedrm.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.quaredex.xedrm.api.util.TripleDesImplementation;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN, NOT THE SERVER: a plain in-memory stand-in for the XEDrm document-management server,
 * so that the client library can be run and tested here. It answers the requests that the Xe*
 * classes send through XeConnect, in the layout that Result and the domain classes read, from what
 * the requests gave it; it keeps nothing on disk and makes none of the server's checks that the
 * client's jobs don't meet.
 * <p>
 * Start it alone with {@code main(port)}, or in-process with {@link #startOn(int)} (0 takes a free
 * loopback port).
 */
public class StandInServer extends NanoHTTPD {

	/** One endpoint: answers a JSON object, or a Response for a download. */
	interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** A refusal, answered as errcode and errmsg. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(Object code, String message) {
			super(message);
			this.code = String.valueOf(code);
		}
	}

	/** A folder or document. */
	static class El {
		String id, name, parent, owner, producer, modifier, description = "", created, modified;
		boolean folder, deleted;
		String trashedBy, expired, lockOwner = "", linkFrom, securityProfileId = "";
		byte[] content = new byte[0], thumbnail;
		String version = "1.0";
		List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
		Set<String> tags = new LinkedHashSet<String>(), categories = new LinkedHashSet<String>();
		Map<String, Object> attrs = new LinkedHashMap<String, Object>();
		Map<String, Integer> ratings = new LinkedHashMap<String, Integer>();
		JSONObject rights = new JSONObject();
	}

	static final String ROOT_NAMES[] = { "Workspace", "Shared" };

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, El> elements = new LinkedHashMap<String, El>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> volumes = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> categories = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> actions = new HashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> tempFiles = new HashMap<String, byte[]>();
	private final Map<String, Set<String>> bookmarks = new HashMap<String, Set<String>>();
	private final Map<String, String> indexed = new HashMap<String, String>();
	private final Map<String, Object> profiles = new LinkedHashMap<String, Object>();
	private final Set<String> links = new LinkedHashSet<String>();
	private final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> bypasses = new ArrayList<Map<String, Object>>();
	private final List<String[]> codes = Arrays.asList(new String[] { "DOC", "Document" },
			new String[] { "IMG", "Image" }, new String[] { "CTR", "Contract" }, new String[] { "RPT", "Report" });
	private int seq;
	/** The user of the request being served. */
	private String user;
	private String host;
	/** The files of the request being served, name and content, in order. */
	private List<Map.Entry<String, byte[]>> uploaded;

	public StandInServer(int port) {
		super("127.0.0.1", port);
		try {
			addUser("admin", TripleDesImplementation.getInstance().encryptText("admin"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		for (String root : ROOT_NAMES) {
			El e = newEl(root, null, true);
			elements.remove(e.id);
			e.id = root;
			elements.put(root, e);
		}
		register();
	}

	/** Starts a stand-in on the port, 0 for a free one; getListeningPort() tells which. */
	public static StandInServer startOn(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.start(SOCKET_READ_TIMEOUT, true);
		return server;
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
		server.start(SOCKET_READ_TIMEOUT, false);
		System.out.println("Stand-in XEDrm server on http://127.0.0.1:" + server.getListeningPort());
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		String name = uri.startsWith("/api/") ? uri.substring(5) : uri.substring(1);
		Map<String, String> p = new HashMap<String, String>();
		try {
			Map<String, String> files = new HashMap<String, String>();
			String type = session.getHeaders().get("content-type");
			List<Map.Entry<String, byte[]>> parts = new ArrayList<Map.Entry<String, byte[]>>();
			if (type != null && type.startsWith("multipart/")) {
				multipart(body(session), type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), p, parts);
			} else if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				p.put(e.getKey(), String.join(",", e.getValue()));
			}
			if (files.containsKey("postData")) {
				p.put("postData", files.get("postData"));
			}
			Handler h = handlers.get(name);
			synchronized (this) {
				host = session.getHeaders().get("host");
				uploaded = parts;
				if (!name.equals("login")) {
					user = sessions.get(p.get("sid"));
					if (user == null) {
						throw new Fail(-100, "invalid session");
					}
				}
				if (h == null) {
					throw new Fail(-1, "unknown request " + name);
				}
				Object answer = h.handle(p);
				if (answer instanceof Response) {
					return (Response) answer;
				}
				return json((JSONObject) answer);
			}
		} catch (Fail f) {
			return json(error(f.code, f.getMessage()));
		} catch (Exception e) {
			return json(error("-1", e.toString()));
		}
	}

	private static Response json(JSONObject obj) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", obj.toJSONString());
	}

	private static JSONObject error(String code, String message) {
		JSONObject obj = new JSONObject();
		obj.put("errcode", code);
		obj.put("errmsg", message);
		return obj;
	}

	private static JSONObject ok() {
		return error("0", "");
	}

	private static JSONObject ok(List<?> list) {
		JSONObject obj = ok();
		JSONArray array = new JSONArray();
		array.addAll(list);
		obj.put("list", array);
		return obj;
	}

	private JSONObject okRow(El e) {
		return ok(Collections.singletonList(row(e)));
	}

	private JSONObject rename(El e, String name) {
		if (name == null) {
			throw new Fail(-1, "a name is needed");
		}
		e.name = name;
		history(e, "rename");
		return okRow(e);
	}

	private static JSONObject ok(String key, Object value) {
		JSONObject obj = ok();
		obj.put(key, value);
		return obj;
	}

	private static Response file(String name, byte[] bytes) throws IOException {
		Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
				new ByteArrayInputStream(bytes), bytes.length);
		r.addHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, "UTF-8") + "\"");
		return r;
	}

	// ----- the element store -----

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private El newEl(String name, String parent, boolean folder) {
		if (name == null) {
			throw new Fail(-1, "a name is needed");
		}
		El e = new El();
		e.id = "09" + String.format("%08d", ++seq);
		e.name = name;
		e.parent = parent;
		e.folder = folder;
		e.owner = e.producer = e.modifier = user == null ? "admin" : user;
		e.created = e.modified = now();
		elements.put(e.id, e);
		history(e, "create");
		return e;
	}

	private El newDoc(String name, String parent, byte[] content) {
		El e = newEl(name, parent, false);
		e.content = content;
		addVersion(e);
		return e;
	}

	private void addVersion(El e) {
		Map<String, Object> v = new JSONObject();
		v.put("versionId", "0v" + String.format("%08d", ++seq));
		v.put("r_version_label", e.version);
		v.put("r_content_size", (long) e.content.length);
		v.put("r_creation_date", now());
		v.put("modifier", user);
		v.put("content", e.content);
		e.versions.add(v);
	}

	private void newContent(El e, byte[] content, boolean major) {
		String[] parts = e.version.split("\\.");
		int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[1]);
		e.version = major ? (a + 1) + ".0" : a + "." + (b + 1);
		e.content = content;
		addVersion(e);
		history(e, "version " + e.version);
	}

	private void history(El e, String action) {
		Map<String, Object> h = new JSONObject();
		h.put("action", action);
		h.put("user", user == null ? "admin" : user);
		h.put("date", now());
		e.history.add(h);
		e.modified = now();
		e.modifier = user == null ? "admin" : user;
	}

	private El el(String id) {
		El e = elements.get(id);
		if (e == null) {
			throw new Fail(-101, "no element " + id);
		}
		return e;
	}

	private El folder(String id) {
		El e = el(id);
		if (!e.folder) {
			throw new Fail(-101, "no folder " + id);
		}
		return e;
	}

	private List<El> children(String parent) {
		List<El> list = new ArrayList<El>();
		for (El e : elements.values()) {
			if (parent != null && parent.equals(e.parent) && !e.deleted) {
				list.add(e);
			}
		}
		return list;
	}

	private El child(String parent, String name) {
		for (El e : children(parent)) {
			if (e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	/** "name (1).ext", "name (2).ext", ... the first that is free in the folder. */
	private String freeName(String parent, String name, boolean folder) {
		int dot = folder ? -1 : name.lastIndexOf('.');
		String stem = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		String candidate = name;
		for (int i = 1; child(parent, candidate) != null; i++) {
			candidate = stem + " (" + i + ")" + ext;
		}
		return candidate;
	}

	private String path(El e) {
		return (e.parent == null ? "" : path(elements.get(e.parent))) + "/" + e.name;
	}

	private String idPath(El e) {
		return (e.parent == null ? "" : idPath(elements.get(e.parent))) + "/" + e.id;
	}

	private El byPath(String path) {
		El found = null;
		String parent = null;
		for (String part : path.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			found = null;
			for (El e : elements.values()) {
				if (!e.deleted && e.name.equals(part) && (parent == null ? e.parent == null : parent.equals(e.parent))) {
					found = e;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			parent = found.id;
		}
		return found;
	}

	private JSONObject row(El e, boolean attributes, boolean downloadUrl) {
		JSONObject r = new JSONObject();
		r.put("rid", e.id);
		r.put("r_object_id", e.id);
		r.put("text", e.name);
		r.put("object_name", e.name);
		r.put("r_content_size", e.folder ? 0L : (long) e.content.length);
		r.put("r_version_label", e.version);
		r.put("folderId", e.parent);
		r.put("r_folder_path", path(e));
		r.put("idPath", idPath(e));
		r.put("depth", String.valueOf(idPath(e).split("/").length - 2));
		r.put("r_creation_date", e.created);
		r.put("r_modify_date", e.modified);
		r.put("owner_name", e.owner);
		r.put("producer", e.producer);
		r.put("modifier", e.modifier);
		r.put("description", e.description);
		r.put("r_lock_type", e.lockOwner.isEmpty() ? "0" : "1");
		r.put("r_lock_owner", e.lockOwner);
		r.put("tags", String.join(",", e.tags));
		r.put("categories", String.join(",", e.categories));
		r.put("rating", rating(e));
		r.put("userRating", e.ratings.containsKey(user) ? String.valueOf(e.ratings.get(user)) : "");
		int dot = e.name.lastIndexOf('.');
		r.put("dos_ext", e.folder || dot < 0 ? "" : e.name.substring(dot + 1));
		r.put("deleted", e.deleted ? "1" : "0");
		if (e.expired != null) {
			r.put("expired", e.expired);
		}
		r.put("securityProfileId", e.securityProfileId);
		if (attributes) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Object> a : e.attrs.entrySet()) {
				JSONObject attr = new JSONObject();
				attr.put("name", a.getKey());
				attr.put("value", a.getValue());
				list.add(attr);
			}
			r.put("attrList", list);
		}
		if (downloadUrl) {
			r.put("downloadURL", "http://" + host + "/api/download?docId=" + e.id);
		}
		if (e.linkFrom != null && elements.containsKey(e.linkFrom)) {
			El src = elements.get(e.linkFrom);
			JSONObject link = new JSONObject();
			link.put("linkFromElementid", src.id);
			link.put("linkFromProducer", src.producer);
			link.put("linkFromUserName", src.owner);
			link.put("linkFromFileSize", String.valueOf(src.content.length));
			JSONArray list = new JSONArray();
			list.add(link);
			r.put("linkFrom", list);
		}
		return r;
	}

	private JSONObject row(El e) {
		return row(e, false, false);
	}

	private List<JSONObject> rows(List<El> list, Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (El e : list) {
			rows.add(row(e, p.containsKey("attributes"), "true".equals(p.get("downloadUrl"))));
		}
		String orderBy = p.get("orderBy");
		if (orderBy != null) {
			final String key = orderBy.equals("name") ? "object_name" : orderBy.equals("size") ? "r_content_size"
					: orderBy.equals("version") ? "r_version_label"
							: orderBy.equals("create_date") ? "r_creation_date" : "r_modify_date";
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return ((Comparable) a.get(key)).compareTo(b.get(key));
				}
			});
			if ("DESC".equalsIgnoreCase(p.get("dir"))) {
				Collections.reverse(rows);
			}
		}
		return page(rows, p.containsKey("pageNum") ? p.get("pageNum") : p.get("page"), p.get("pageSize"));
	}

	private static <T> List<T> page(List<T> all, String page, String pageSize) {
		if (pageSize == null || pageSize.isEmpty()) {
			return all;
		}
		int size = Integer.parseInt(pageSize), number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
		int from = Math.min(all.size(), (number - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private El copy(El src, String parent) {
		El e = src.folder ? newEl(freeName(parent, src.name, true), parent, true)
				: newDoc(freeName(parent, src.name, false), parent, src.content);
		e.description = src.description;
		e.attrs.putAll(src.attrs);
		for (El c : children(src.id)) {
			copy(c, e.id);
		}
		return e;
	}

	/** The target folder of a move or copy, refused when it is the element itself or lies under it. */
	private El target(El src, String targetId) {
		El target = folder(targetId);
		if (under(target, src.id)) {
			throw new Fail(-1, "the target lies in " + src.name);
		}
		return target;
	}

	private void trash(El e) {
		e.deleted = true;
		e.trashedBy = user;
		history(e, "delete");
	}

	/** The request body, by its length or chunked (which NanoHTTPD does not read). */
	private static byte[] body(IHTTPSession session) throws IOException {
		InputStream in = session.getInputStream();
		String length = session.getHeaders().get("content-length");
		if (length != null) {
			byte[] body = new byte[Integer.parseInt(length)];
			new DataInputStream(in).readFully(body);
			return body;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
			byte[] chunk = new byte[size];
			new DataInputStream(in).readFully(chunk);
			out.write(chunk);
		}
		while (!line(in).isEmpty()) {
			// trailer
		}
		return out.toByteArray();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Splits a multipart body: text parts into p, file parts into files with their file names, in order. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Map.Entry<String, byte[]>> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				files.add(new AbstractMap.SimpleEntry<String, byte[]>(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content));
			} else {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private String rating(El e) {
		if (e.ratings.isEmpty()) {
			return "0";
		}
		double sum = 0;
		for (int r : e.ratings.values()) {
			sum += r;
		}
		return String.valueOf(sum / e.ratings.size());
	}

	// ----- zip -----

	private void zipInto(ZipOutputStream zip, El e, String prefix) throws IOException {
		if (e.folder) {
			zip.putNextEntry(new ZipEntry(prefix + e.name + "/"));
			zip.closeEntry();
			for (El c : children(e.id)) {
				zipInto(zip, c, prefix + e.name + "/");
			}
		} else {
			zip.putNextEntry(new ZipEntry(prefix + e.name));
			zip.write(e.content);
			zip.closeEntry();
		}
	}

	/** The zip of the listed documents, or of the folder's content. */
	private byte[] zipBytes(String docIds, String folderId) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		if (docIds != null && !docIds.isEmpty()) {
			for (String id : docIds.split(",")) {
				zipInto(zip, el(id), "");
			}
		} else {
			for (El c : children(folder(folderId).id)) {
				zipInto(zip, c, "");
			}
		}
		zip.close();
		return out.toByteArray();
	}

	private El zip(Map<String, String> p) throws IOException {
		String docId = p.get("docId"), folderId = p.get("folderId");
		byte[] bytes = zipBytes(docId, folderId);
		String target = p.get("targetId");
		if (target == null) {
			target = docId != null && !docId.isEmpty() ? el(docId.split(",")[0]).parent : el(folderId).parent;
		}
		String name = p.get("targetName") == null ? "archive" : p.get("targetName");
		name = name.endsWith(".zip") ? name : name + ".zip";
		return newDoc(freeName(target, name, false), folder(target).id, bytes);
	}

	private El unzip(Map<String, String> p) throws IOException {
		El zipDoc = el(p.get("docId"));
		El top = newEl(freeName(p.get("folderId"), p.get("targetName"), true), folder(p.get("folderId")).id, true);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipDoc.content));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			String[] parts = entry.getName().split("/");
			String parent = top.id;
			for (int i = 0; i < parts.length; i++) {
				boolean last = i == parts.length - 1;
				if (last && !entry.isDirectory()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					newDoc(parts[i], parent, out.toByteArray());
				} else {
					El f = child(parent, parts[i]);
					parent = (f != null ? f : newEl(parts[i], parent, true)).id;
				}
			}
		}
		return top;
	}

	interface Work {
		void run(Map<String, Object> action) throws Exception;
	}

	/** Runs the work on a worker thread; answers the action's id. */
	private JSONObject async(String name, final Work work) {
		final Map<String, Object> action = new JSONObject();
		final String actionId = UUID.randomUUID().toString();
		final String owner = user;
		action.put("status", "Running");
		action.put("name", name);
		action.put("message", "");
		action.put("startedAt", System.currentTimeMillis());
		action.put("processCount", 0L);
		action.put("totalCount", 1L);
		actions.put(actionId, action);
		new Thread(new Runnable() {
			public void run() {
				synchronized (StandInServer.this) {
					user = owner;
					try {
						work.run(action);
						action.put("processCount", 1L);
						action.put("status", "Completed");
					} catch (Exception e) {
						action.put("errcode", e instanceof Fail ? ((Fail) e).code : "-1");
						action.put("errmsg", e.getMessage());
						action.put("message", e.getMessage());
						action.put("status", "Failed");
					}
				}
			}
		}).start();
		return ok("actionId", actionId);
	}

	// ----- users and groups -----

	private Map<String, Object> addUser(String userName, String password) {
		Map<String, Object> u = new JSONObject();
		u.put("userName", userName);
		u.put("name", userName);
		u.put("desc", userName);
		u.put("email", "");
		u.put("address", "");
		u.put("enabled", "true");
		u.put("groupIds", "");
		u.put("password", password);
		Map<String, Object> volume = new JSONObject();
		volume.put("volumeId", "vol-" + userName);
		volume.put("maxSize", "0");
		volume.put("start", "");
		volume.put("end", "");
		volumes.put((String) volume.get("volumeId"), volume);
		u.put("volumeId", volume.get("volumeId"));
		users.put(userName, u);
		return u;
	}

	private Map<String, Object> user(String userName) {
		Map<String, Object> u = users.get(userName);
		if (u == null) {
			throw new Fail(-101, "no user " + userName);
		}
		return u;
	}

	private Map<String, Object> group(String groupId) {
		Map<String, Object> g = groups.get(groupId);
		if (g == null) {
			throw new Fail(-101, "no group " + groupId);
		}
		return g;
	}

	private static JSONObject userRow(Map<String, Object> u) {
		JSONObject r = new JSONObject();
		for (String key : new String[] { "userName", "name", "desc", "email", "address", "enabled", "groupIds" }) {
			r.put(key, u.get(key));
		}
		return r;
	}

	private static List<String> split(String list) {
		List<String> values = new ArrayList<String>();
		if (list != null) {
			for (String v : list.split(",")) {
				if (!v.trim().isEmpty()) {
					values.add(v.trim());
				}
			}
		}
		return values;
	}

	/** The member users of a group that exist: its own list and the users whose groupIds name it. */
	private Set<String> memberUsers(String groupId) {
		Set<String> members = new LinkedHashSet<String>(split((String) group(groupId).get("userIds")));
		for (Map<String, Object> u : users.values()) {
			if (split((String) u.get("groupIds")).contains(groupId)) {
				members.add((String) u.get("userName"));
			}
		}
		members.retainAll(users.keySet());
		return members;
	}

	private JSONObject groupsHolding(String key, String text) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : groups.values()) {
			if (String.valueOf(g.get(key)).contains(text)) {
				list.add(g);
			}
		}
		return ok(list);
	}

	/** The rows whose parentId is the id, "" (the top) when none is given. */
	private static JSONObject childrenOf(Collection<Map<String, Object>> rows, String id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if ((id == null ? "" : id).equals(r.get("parentId"))) {
				list.add(r);
			}
		}
		return ok(list);
	}

	private Map<String, Object> changeMembers(Map<String, String> p, boolean add) {
		Map<String, Object> g = group(p.get("parentGroupId"));
		for (String key : new String[] { "userIds", "groupIds" }) {
			Set<String> ids = new LinkedHashSet<String>(split((String) g.get(key)));
			if (add) {
				ids.addAll(split(p.get(key)));
			} else {
				ids.removeAll(split(p.get(key)));
			}
			g.put(key, String.join(",", ids));
		}
		return g;
	}

	private boolean mayOpen(El e) {
		JSONArray all = new JSONArray();
		for (String key : new String[] { "rights", "rightsSimple" }) {
			if (e.rights.get(key) instanceof List) {
				all.addAll((List) e.rights.get(key));
			}
		}
		if (all.isEmpty() || user.equals(e.owner)) {
			return true;
		}
		for (Object o : all) {
			Map right = (Map) o;
			String privGroup = String.valueOf(right.get("privGroup"));
			boolean mine = privGroup.equals(user) || (groups.containsKey(privGroup) && memberUsers(privGroup).contains(user));
			if (mine && Integer.parseInt(String.valueOf(right.get("rightLevel"))) > 0) {
				return true;
			}
		}
		return false;
	}

	// ----- search -----

	private List<El> documents() {
		List<El> docs = new ArrayList<El>();
		for (El e : elements.values()) {
			if (!e.folder && !e.deleted) {
				docs.add(e);
			}
		}
		return docs;
	}

	private Object value(El e, String attribute) {
		return attribute.equals("object_name") ? e.name : e.attrs.get(attribute);
	}

	private static Object parse(Object value) {
		return value instanceof String ? JSONValue.parse((String) value) : value;
	}

	private boolean matches(El e, Map param) {
		Object requests = parse(param.get("basicSearchRequests"));
		if (requests instanceof List) {
			for (Object o : (List) requests) {
				Map request = (Map) o;
				Object v = value(e, String.valueOf(request.get("attrNames")));
				if (v == null || !String.valueOf(v).contains(String.valueOf(request.get("value")))) {
					return false;
				}
			}
		}
		Object bounds = parse(param.get("attrValueList"));
		if (bounds instanceof Map && ((Map) bounds).get("attribute") instanceof List) {
			String day = e.created.substring(0, 10);
			for (Object o : (List) ((Map) bounds).get("attribute")) {
				Map bound = (Map) o;
				if (!(bound.get("values") instanceof List) || ((List) bound.get("values")).isEmpty()) {
					continue;
				}
				String date = String.valueOf(((List) bound.get("values")).get(0));
				boolean from = "createdAtFrom".equals(bound.get("name"));
				if (from ? day.compareTo(date) < 0 : day.compareTo(date) > 0) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean under(El e, String folderId) {
		for (El f = e; f != null; f = f.parent == null ? null : elements.get(f.parent)) {
			if (f.id.equals(folderId)) {
				return true;
			}
		}
		return false;
	}

	// ----- the endpoints -----

	private void register() {
		// Session
		handlers.put("login", p -> {
			Map<String, Object> u = users.get(p.get("userName"));
			String given = String.valueOf(p.get("password")), kept = u == null ? null : String.valueOf(u.get("password"));
			if (u == null || "false".equals(u.get("enabled"))
					|| !kept.equals(TripleDesImplementation.getInstance().encryptText(given))) {
				throw new Fail(-100, "login refused");
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, p.get("userName"));
			return ok("sid", sid);
		});
		handlers.put("validation", p -> {
			JSONObject r = new JSONObject();
			r.put("userId", user);
			return ok(Collections.singletonList(r));
		});

		// Folders
		handlers.put("createFolder", p -> {
			String parent = folder(p.get("folderId")).id, name = p.get("folderName");
			El taken = child(parent, name);
			if (taken != null) {
				if ("true".equals(p.get("isSkip")) || "true".equals(p.get("overwrite"))) {
					return okRow(taken);
				}
				if (!"true".equals(p.get("allowRename"))) {
					throw new Fail(-1, "name taken: " + name);
				}
				name = freeName(parent, name, true);
			}
			El e = newEl(name, parent, true);
			if (p.get("description") != null) {
				e.description = p.get("description");
			}
			return okRow(e);
		});
		handlers.put("listFolderForRoot", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String root : ROOT_NAMES) {
				rows.add(row(elements.get(root)));
			}
			return ok(rows);
		});
		handlers.put("listFolder", p -> {
			List<El> list = new ArrayList<El>();
			for (El e : children(folder(p.get("folderId")).id)) {
				if (e.folder) {
					list.add(e);
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("getFolder", p -> okRow(folder(p.get("folderId"))));
		handlers.put("getFolderByPath", p -> {
			El e = byPath(p.get("path"));
			if (e == null) {
				throw new Fail("FOL0003", "no element at " + p.get("path"));
			}
			return okRow(e);
		});
		handlers.put("getOrCreateFolderByPath", p -> {
			El f = folder(p.get("start"));
			for (String part : split(p.get("path").replace('/', ','))) {
				El c = child(f.id, part);
				f = c != null ? c : newEl(part, f.id, true);
			}
			return okRow(f);
		});
		Handler move = p -> {
			El e = el(p.get("srcId"));
			e.parent = target(e, p.get("targetId")).id;
			history(e, "move");
			return okRow(e);
		};
		Handler copy = p -> {
			El src = el(p.get("srcId"));
			return okRow(copy(src, target(src, p.get("targetId")).id));
		};
		handlers.put("moveFolder", move);
		handlers.put("copyFolder", copy);
		handlers.put("renameFolder", p -> rename(folder(p.get("folderId")), p.get("object_name")));
		handlers.put("deleteFolder", p -> {
			trash(folder(p.get("folderId")));
			return ok();
		});

		// Documents
		handlers.put("upload_createDoc", p -> {
			String parent = folder(p.get("folderId")).id;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, byte[]> f : uploaded) {
				String name = f.getKey();
				El taken = child(parent, name);
				El e;
				if (taken != null && "true".equals(p.get("overwrite"))) {
					e = taken;
					newContent(e, f.getValue(), false);
				} else if (taken != null && !"true".equals(p.get("allowRename"))) {
					throw new Fail(-1, "name taken: " + name);
				} else {
					e = newDoc(freeName(parent, name, false), parent, f.getValue());
				}
				if (p.get("producer") != null) {
					e.producer = p.get("producer");
				}
				if (p.get("owner") != null) {
					e.owner = p.get("owner");
				}
				if (p.get("createDate") != null) {
					e.created = p.get("createDate");
				}
				if (p.get("ModifyDate") != null) {
					e.modified = p.get("ModifyDate");
				}
				rows.add(row(e));
			}
			return ok(rows);
		});
		handlers.put("createTempleteDoc", p -> {
			String parent = folder(p.get("folderId")).id, name = p.get("fileName") + "." + p.get("fileType");
			El taken = child(parent, name);
			if (taken != null && "true".equals(p.get("overwrite"))) {
				newContent(taken, new byte[0], false);
				return okRow(taken);
			}
			if (taken != null && !"true".equals(p.get("allowRename"))) {
				throw new Fail(-1, "name taken: " + name);
			}
			return okRow(newDoc(freeName(parent, name, false), parent, new byte[0]));
		});
		handlers.put("listDoc", p -> {
			List<El> list = new ArrayList<El>();
			for (El e : children(folder(p.get("folderId")).id)) {
				if (!e.folder) {
					list.add(e);
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("getDocument", p -> ok(Collections.singletonList(row(el(p.get("docId")), true,
				"true".equals(p.get("downloadUrl"))))));
		handlers.put("getFileFolderList", p -> {
			List<El> list = new ArrayList<El>();
			String type = p.get("type");
			if ("bookmark".equals(type)) {
				for (String id : bookmarks.getOrDefault(user, Collections.<String>emptySet())) {
					list.add(el(id));
				}
			} else {
				for (El e : children(folder(p.get("folderId")).id)) {
					if (type == null || type.equals(e.folder ? "folder" : "file")) {
						list.add(e);
					}
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("download", p -> {
			El e = el(p.get("docId"));
			return file(e.name, e.content);
		});
		handlers.put("deleteDoc", p -> {
			for (String id : split(p.get("docId"))) {
				trash(el(id));
			}
			return ok();
		});
		handlers.put("expireDoc", p -> {
			El e = el(p.get("docId"));
			e.expired = now();
			trash(e);
			return ok();
		});
		handlers.put("moveDoc", move);
		handlers.put("copyDoc", copy);
		handlers.put("renameDoc", p -> rename(el(p.get("docId")), p.get("newName")));
		handlers.put("checkout", p -> {
			El e = el(p.get("docId"));
			if (!e.lockOwner.isEmpty() && !e.lockOwner.equals(user)) {
				throw new Fail(-1, "checked out by " + e.lockOwner);
			}
			e.lockOwner = user;
			history(e, "checkout");
			return okRow(e);
		});
		handlers.put("upload_checkin", p -> {
			El e = el(p.get("docId"));
			if (!user.equals(e.lockOwner)) {
				throw new Fail(-1, "not checked out by " + user);
			}
			newContent(e, uploaded.get(0).getValue(), "3".equals(p.get("CHECKIN_CD")));
			e.lockOwner = "";
			return okRow(e);
		});
		handlers.put("checkoutCancel", p -> {
			El e = el(p.get("docId"));
			e.lockOwner = "";
			history(e, "checkoutCancel");
			return okRow(e);
		});
		handlers.put("getVersion", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> v : el(p.get("docId")).versions) {
				JSONObject r = new JSONObject();
				r.putAll(v);
				r.remove("content");
				list.add(r);
			}
			return ok(page(list, p.get("page"), p.get("pageSize")));
		});
		handlers.put("restoreVersion", p -> {
			for (El e : elements.values()) {
				for (Map<String, Object> v : e.versions) {
					if (v.get("versionId").equals(p.get("versionId"))) {
						newContent(e, (byte[]) v.get("content"), false);
						return okRow(e);
					}
				}
			}
			throw new Fail(-101, "no version " + p.get("versionId"));
		});
		handlers.put("restore", p -> {
			El e = el(p.get("docId"));
			e.deleted = false;
			e.expired = null;
			if (p.get("folderId") != null) {
				e.parent = folder(p.get("folderId")).id;
			}
			history(e, "restore");
			return okRow(e);
		});
		handlers.put("deleteTrash", p -> {
			List<String> gone = new ArrayList<String>();
			for (El e : elements.values()) {
				for (El f = e; f != null; f = f.parent == null ? null : elements.get(f.parent)) {
					if (f.deleted && user.equals(f.trashedBy)) {
						gone.add(e.id);
						break;
					}
				}
			}
			elements.keySet().removeAll(gone);
			for (Set<String> marked : bookmarks.values()) {
				marked.removeAll(gone);
			}
			links.removeIf(link -> !Collections.disjoint(gone, Arrays.asList(link.split(">"))));
			return ok("count", (long) gone.size());
		});
		handlers.put("checkUniqueName", p -> ok("unique", String.valueOf(child(p.get("parentId"), p.get("fileName")) == null)));
		handlers.put("getHistory", p -> ok(page(el(p.get("docId")).history, p.get("page"), p.get("pageSize"))));

		// Zip and actions
		handlers.put("zip", p -> okRow(zip(p)));
		handlers.put("unzip", p -> okRow(unzip(p)));
		handlers.put("zipAsync", p -> async("zip", a -> zip(p)));
		handlers.put("unzipAsync", p -> async("unzip", a -> unzip(p)));
		handlers.put("downloadZipAsync", p -> async("downloadZip", a -> {
			String key = UUID.randomUUID().toString();
			tempFiles.put(key, zipBytes(p.get("docId"), null));
			a.put("key", key);
		}));
		handlers.put("downloadTempFile", p -> {
			byte[] bytes = tempFiles.get(p.get("key"));
			if (bytes == null) {
				throw new Fail(-101, "no file " + p.get("key"));
			}
			return file("download.zip", bytes);
		});
		handlers.put("action/getStatus", p -> {
			Map<String, Object> a = actions.get(p.get("actionId"));
			if (a == null) {
				throw new Fail(-101, "no action " + p.get("actionId"));
			}
			JSONObject r = ok();
			r.putAll(a);
			return r;
		});

		// Tags, categories, ratings, links, bookmarks, attributes, thumbnails
		handlers.put("addTagToElement", p -> {
			El e = el(p.get("eId"));
			e.tags.addAll(split(p.get("tagStr")));
			history(e, "tag");
			return okRow(e);
		});
		handlers.put("createEclass", p -> {
			Map<String, Object> c = new JSONObject();
			c.put("eclassId", p.get("eclassId"));
			c.put("parentId", p.get("parentId") == null ? "" : p.get("parentId"));
			c.put("desc", p.get("desc"));
			c.put("sortNm", p.get("sortNm") == null ? "0" : p.get("sortNm"));
			categories.put(p.get("eclassId"), c);
			return ok(Collections.singletonList(c));
		});
		handlers.put("getEClasses", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> c : categories.values()) {
				String id = p.get("id");
				if (id == null || id.isEmpty() || id.equals(c.get("eclassId"))) {
					JSONObject r = new JSONObject();
					r.putAll(c);
					if (p.get("withPath") != null) {
						String path = "";
						for (Map<String, Object> a = c; a != null; a = categories.get(a.get("parentId"))) {
							path = "/" + a.get("eclassId") + path;
						}
						r.put("path", path);
					}
					list.add(r);
				}
			}
			final String key = p.get("orderby");
			if (key != null) {
				Collections.sort(list, (a, b) -> String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key))));
				if ("DESC".equalsIgnoreCase(p.get("dir"))) {
					Collections.reverse(list);
				}
			}
			return ok(list);
		});
		handlers.put("getCategories", p -> childrenOf(categories.values(), p.get("id")));
		handlers.put("deleteCategory", p -> {
			if (categories.remove(p.get("eclassId")) == null) {
				throw new Fail(-101, "no category " + p.get("eclassId"));
			}
			return ok();
		});
		Handler addCategory = p -> {
			El e = el(p.get("eId"));
			List<String> ids = split(p.containsKey("categoryStr") ? p.get("categoryStr") : p.get("eclassId"));
			if ("remove".equals(p.get("action"))) {
				e.categories.removeAll(ids);
			} else {
				e.categories.addAll(ids);
			}
			history(e, "category");
			return okRow(e);
		};
		handlers.put("addCategoryToFile", addCategory);
		handlers.put("updateCategoryToElement", addCategory);
		handlers.put("removeCategoryFromFile", p -> {
			p.put("action", "remove");
			return addCategory.handle(p);
		});
		handlers.put("addRating", p -> {
			El e = el(p.get("eId"));
			e.ratings.put(user, Integer.parseInt(p.get("rating")));
			return okRow(e);
		});
		handlers.put("deleteRating", p -> {
			el(p.get("eId")).ratings.remove(user);
			return ok();
		});
		handlers.put("getRating", p -> {
			El e = el(p.get("eId"));
			JSONObject r = ok("rating", rating(e));
			r.put("count", (long) e.ratings.size());
			r.put("userRating", e.ratings.containsKey(user) ? String.valueOf(e.ratings.get(user)) : "");
			return r;
		});
		handlers.put("createLink", p -> {
			links.add(el(p.get("parentId")).id + ">" + el(p.get("childId")).id);
			return ok();
		});
		handlers.put("deleteLink", p -> {
			links.remove(p.get("parentId") + ">" + p.get("childId"));
			return ok();
		});
		handlers.put("getLink", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String id = el(p.get("eId")).id;
			for (String link : links) {
				String[] ends = link.split(">");
				if (ends[0].equals(id) || ends[1].equals(id)) {
					list.add(row(el(ends[0].equals(id) ? ends[1] : ends[0])));
				}
			}
			return ok(list);
		});
		handlers.put("createLinkFile", p -> {
			El src = el(p.get("srcId"));
			String parent = folder(p.get("folderId")).id;
			El e = newEl(freeName(parent, src.name, src.folder), parent, false);
			e.linkFrom = src.id;
			return okRow(e);
		});
		handlers.put("getLinkFileList", p -> {
			List<El> list = new ArrayList<El>();
			for (El e : elements.values()) {
				if (e.linkFrom != null && !e.deleted && user.equals(e.owner)) {
					list.add(e);
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("addBookmark", p -> {
			El e = el(p.get("srcId"));
			if ("1".equals(p.get("type")) != e.folder) {
				throw new Fail(-1, "type " + p.get("type") + " does not fit " + e.name);
			}
			bookmarks.computeIfAbsent(user, k -> new LinkedHashSet<String>()).add(e.id);
			return ok();
		});
		handlers.put("deleteBookmark", p -> {
			bookmarks.getOrDefault(user, new LinkedHashSet<String>()).remove(p.get("eid"));
			return ok();
		});
		handlers.put("updateDocEx", p -> {
			Map data = (Map) ((Map) JSONValue.parse(p.get("postData"))).get("attrData");
			El e = el(String.valueOf(data.get("docId")));
			for (Object o : (List) data.get("attrList")) {
				e.attrs.put(String.valueOf(((Map) o).get("name")), ((Map) o).get("value"));
			}
			history(e, "attributes");
			return ok(Collections.singletonList(row(e, true, false)));
		});
		handlers.put("removeDocEx", p -> {
			El e = el(p.get("elementId"));
			e.attrs.keySet().removeAll(split(p.get("attrName")));
			history(e, "attributes");
			return ok(Collections.singletonList(row(e, true, false)));
		});
		handlers.put("incraeseElementCustomValue", p -> {
			El e = el(p.get("elementId"));
			Object old = e.attrs.get(p.get("fieldName"));
			long value = (old == null ? 0 : Long.parseLong(String.valueOf(old))) + 1;
			e.attrs.put(p.get("fieldName"), String.valueOf(value));
			return ok("value", String.valueOf(value));
		});
		handlers.put("service/thumbnail/update", p -> {
			El e = el(p.get("docId"));
			e.thumbnail = uploaded.get(0).getValue();
			return ok();
		});
		handlers.put("service/thumbnail/get", p -> {
			El e = el(p.get("docId"));
			if (e.thumbnail == null) {
				throw new Fail(-101, "no thumbnail for " + e.id);
			}
			return file("thumbnail", e.thumbnail);
		});
		handlers.put("service/thumbnail/getPlayTime", p -> {
			Object time = el(p.get("docId")).attrs.get("playTime");
			return ok("playTime", time == null ? "0" : String.valueOf(time));
		});

		// Shares, search, rights, approval
		handlers.put("service/share/create", p -> {
			Map<String, Object> share = new JSONObject();
			share.put("shareId", "sh" + (++seq));
			for (String key : new String[] { "elementId", "url", "version", "expired", "count" }) {
				share.put(key, p.get(key));
			}
			el(p.get("elementId"));
			share.put("privs", ((Map) JSONValue.parse(p.get("postData"))).get("privs"));
			share.put("link", "http://" + host + "/share/" + share.get("shareId"));
			shares.add(share);
			JSONObject r = ok(Collections.singletonList(share));
			r.put("link", share.get("link"));
			return r;
		});
		handlers.put("service/share/get", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : shares) {
				if (s.get("elementId").equals(p.get("elementId")) && String.valueOf(s.get("url")).equals(p.get("url"))) {
					list.add(s);
				}
			}
			return ok(list);
		});
		handlers.put("service/share/delete", p -> {
			shares.removeIf(s -> s.get("elementId").equals(p.get("elementId")) && String.valueOf(s.get("url")).equals(p.get("url")));
			return ok();
		});
		handlers.put("service/analyze", p -> {
			List<String> ids = split(p.get("folderId"));
			for (String id : ids) {
				indexed.put(id, new String(el(id).content, StandardCharsets.UTF_8));
			}
			return ok("count", (long) ids.size());
		});
		handlers.put("searchDoc", p -> {
			Map param = p.get("param") == null ? null : (Map) JSONValue.parse(p.get("param"));
			List<El> list = new ArrayList<El>();
			for (El e : documents()) {
				boolean match = param != null ? matches(e, param)
						: (p.get("object_name") == null || e.name.contains(p.get("object_name")))
								&& (p.get("r_folder_id") == null || under(e, p.get("r_folder_id")));
				if (match) {
					list.add(e);
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("searchFullDoc", p -> {
			List<El> list = new ArrayList<El>();
			String name = p.get("name") == null ? "" : p.get("name");
			for (El e : documents()) {
				if (e.name.contains(name) || indexed.getOrDefault(e.id, "").contains(name)) {
					list.add(e);
				}
			}
			return ok(rows(list, p));
		});
		handlers.put("saveRights", p -> {
			Map body = (Map) JSONValue.parse(p.get("postData"));
			El e = el(String.valueOf(body.get("elementId")));
			Map profile = (Map) body.get("securityProfile");
			e.securityProfileId = String.valueOf(profile.get("aclId"));
			e.rights.clear();
			e.rights.put("rights", profile.get("rights"));
			e.rights.put("rightsSimple", profile.get("rightsSimple"));
			e.rights.put("privGroup", profile.get("privGroup"));
			if (body.get("permission") instanceof Map) {
				e.rights.put("permission", ((Map) body.get("permission")).get("rights"));
			}
			profiles.put(e.securityProfileId, profile.get("rights") != null ? profile.get("rights") : profile.get("rightsSimple"));
			history(e, "rights");
			return ok();
		});
		handlers.put("getRights", p -> {
			El e = el(p.get("elementId"));
			List<Object> list = new ArrayList<Object>();
			for (String key : new String[] { "rights", "rightsSimple" }) {
				if (e.rights.get(key) instanceof List) {
					list.addAll((List) e.rights.get(key));
				}
			}
			JSONObject r = ok(list);
			r.put("securityProfileId", e.securityProfileId);
			r.put("privGroup", e.rights.get("privGroup"));
			r.put("permission", e.rights.get("permission"));
			return r;
		});
		handlers.put("getTemplateList", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<String, Object> profile : profiles.entrySet()) {
				JSONObject r = new JSONObject();
				r.put("aclId", profile.getKey());
				r.put("rights", profile.getValue());
				list.add(r);
			}
			return ok(list);
		});
		handlers.put("contextMenu", p -> ok("openDoc", mayOpen(el(p.get("srcId"))) ? "Y" : "N"));
		handlers.put("approval/exportBypass", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : split(p.get("elements"))) {
				Map<String, Object> b = new JSONObject();
				b.put("elementId", id);
				b.put("author", p.get("author"));
				b.put("start", p.get("start"));
				b.put("expiry", p.get("expiry"));
				list.add(b);
			}
			bypasses.addAll(list);
			return ok(list);
		});

		// Users, groups, codes, volumes
		handlers.put("addUser", p -> {
			Map<String, Object> u = users.get(p.get("userName"));
			if (u == null) {
				u = addUser(p.get("userName"), p.get("password"));
			}
			for (String key : new String[] { "name", "password", "groupIds", "desc", "email", "address", "enabled" }) {
				if (p.get(key) != null) {
					u.put(key, p.get(key));
				}
			}
			return ok(Collections.singletonList(userRow(u)));
		});
		handlers.put("removeUser", p -> {
			volumes.remove(user(p.get("userName")).get("volumeId"));
			users.remove(p.get("userName"));
			sessions.values().remove(p.get("userName"));
			return ok();
		});
		handlers.put("getUser", p -> {
			Map<String, Object> u = user(p.get("userName"));
			JSONObject r = ok(Collections.singletonList(userRow(u)));
			r.put("volume_info", volumes.get(u.get("volumeId")));
			return r;
		});
		handlers.put("pagingUsersByIdOrName", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String text = p.get("userName") == null ? "" : p.get("userName");
			Set<String> members = p.get("groupId") == null ? null : memberUsers(p.get("groupId"));
			for (Map<String, Object> u : users.values()) {
				boolean named = ((String) u.get("userName")).contains(text) || String.valueOf(u.get("name")).contains(text);
				if (named && (members == null || members.contains(u.get("userName")))) {
					list.add(userRow(u));
				}
			}
			return ok(page(list, p.get("page"), p.get("pageSize")));
		});
		handlers.put("addGroup", p -> {
			String id = p.get("name");
			Map<String, Object> g;
			if ("true".equals(p.get("create"))) {
				if (id == null) {
					id = "privgroup-" + (++seq);
				}
				if (groups.containsKey(id)) {
					throw new Fail(-1, "group exists: " + id);
				}
				g = new JSONObject();
				g.put("groupId", id);
				g.put("parentId", "");
				g.put("desc", id);
				g.put("type", p.get("type"));
				g.put("userIds", "");
				g.put("groupIds", "");
				groups.put(id, g);
			} else {
				g = group(id);
			}
			for (String key : new String[] { "parentId", "desc", "managerId", "elementId" }) {
				if (p.get(key) != null && !(key.equals("parentId") && p.get(key).isEmpty() && !"true".equals(p.get("create")))) {
					g.put(key, p.get(key));
				}
			}
			return ok(Collections.singletonList(g));
		});
		handlers.put("deleteGroup", p -> {
			group(p.get("groupId"));
			groups.remove(p.get("groupId"));
			return ok();
		});
		handlers.put("listGroup", p -> childrenOf(groups.values(), p.get("id")));
		Handler members = p -> {
			String id = group(p.get("groupId")).get("groupId").toString();
			Set<String> childGroups = new LinkedHashSet<String>(split((String) groups.get(id).get("groupIds")));
			for (Map<String, Object> g : groups.values()) {
				if (id.equals(g.get("parentId"))) {
					childGroups.add((String) g.get("groupId"));
				}
			}
			childGroups.retainAll(groups.keySet());
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String g : childGroups) {
				JSONObject r = new JSONObject();
				r.putAll(group(g));
				r.put("type", "group");
				list.add(r);
			}
			for (String u : memberUsers(id)) {
				JSONObject r = userRow(user(u));
				r.put("type", "user");
				list.add(r);
			}
			return ok(list);
		};
		handlers.put("listGroupAndUser", members);
		handlers.put("listMembers", members);
		handlers.put("pagingGroupByName", p -> groupsHolding("desc", p.get("groupName")));
		handlers.put("pagingGroupById", p -> groupsHolding("groupId", p.get("groupId")));
		handlers.put("addMembersToPrivGroup", p -> ok(Collections.singletonList(changeMembers(p, true))));
		handlers.put("removeMembersFromPrivGroup", p -> {
			Map<String, Object> g = changeMembers(p, false);
			for (String u : split(p.get("userIds"))) {
				List<String> ids = split((String) user(u).get("groupIds"));
				ids.remove(g.get("groupId"));
				user(u).put("groupIds", String.join(",", ids));
			}
			return ok(Collections.singletonList(g));
		});
		handlers.put("listCode", p -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String[] c : codes) {
				if (p.get("name") == null || c[1].contains(p.get("name"))) {
					JSONObject r = new JSONObject();
					r.put("code", c[0]);
					r.put("name", c[1]);
					list.add(r);
				}
			}
			final String key = "name".equals(p.get("orderBy")) ? "name" : "code";
			if (p.get("orderBy") != null) {
				Collections.sort(list, (a, b) -> ((String) a.get(key)).compareTo((String) b.get(key)));
			}
			return ok(page(list, p.get("page"), p.get("pageSize")));
		});
		handlers.put("getCode", p -> {
			for (String[] c : codes) {
				if ((p.get("code") == null || c[0].equals(p.get("code"))) && (p.get("name") == null || c[1].equals(p.get("name")))) {
					JSONObject r = new JSONObject();
					r.put("code", c[0]);
					r.put("name", c[1]);
					return ok(Collections.singletonList(r));
				}
			}
			throw new Fail(-101, "no code");
		});
		handlers.put("updateVolume", p -> {
			Map<String, Object> v = volumes.get(p.get("volumeId"));
			if (v == null) {
				throw new Fail(-101, "no volume " + p.get("volumeId"));
			}
			for (String key : new String[] { "maxSize", "start", "end" }) {
				if (p.get(key) != null) {
					v.put(key, p.get(key));
				}
			}
			return ok(Collections.singletonList(v));
		});
	}
}
