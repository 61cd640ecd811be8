package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

/**
 * Connection to the XEDrm server: signs in, keeps the session id and sends the requests
 * of the Xe* classes.
 */
public class XeConnect {

	/**
	 * Inserted between the server root and the request name when isApi is true.
	 */
	private static final String API = "api/";

	private final String url;
	private final CloseableHttpClient client = HttpClients.createDefault();
	private String sid;

	/**
	 * Signs in and keeps the session
	 * 
	 * @param url server root, such as http://localhost:8800
	 * @param userId user ID
	 * @param password password
	 * @throws XAPIException when the server refuses the sign-in
	 */
	public XeConnect(String url, String userId, String password) {
		this.url = url.endsWith("/") ? url : url + "/";
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("userName", userId);
		values.put("password", password);
		// Sign-in runs while sid is still null, so makeURL leaves sid out of this query.
		Result result = requestPost("login", values);
		if (!result.isSuccess()) {
			throw new XAPIException(result.getReturnCode(), result.getErrorMessage());
		}
		// Read from the login answer's top level and sent with every later request.
		this.sid = (String) result.getJsonObject().get("sid");
	}

	/**
	 * Returns the session id
	 * 
	 * @return sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * Validates a session id; the answer's list[0].userId names its user
	 * 
	 * @param sid session id
	 * @return Result
	 */
	public Result validation(String sid) {
		// The sid comes from the argument, so any session can be checked, not only this
		// connection's.
		return execute(new HttpPost(this.url + API + makeGetURL("validation", null, sid)));
	}

	/**
	 * Builds name?k=v&amp;...&amp;sid=..., URL-encoded in UTF-8; null values are left out
	 * 
	 * @param name request name
	 * @param values values
	 * @param sid session id
	 * @return URL relative to the server root
	 */
	public String makeGetURL(String name, Map<String, String> values, String sid) {
		return makeURL(name, values, sid, true);
	}

	/**
	 * POST of the values as a form to api/NAME
	 * 
	 * @param name request name
	 * @param values values
	 * @return Result
	 */
	public Result requestPost(String name, Map<String, String> values) {
		return requestPost(name, values, true);
	}

	/**
	 * POST of the values as a form
	 * 
	 * @param name request name
	 * @param values values
	 * @param isApi true: url/api/NAME, false: url/NAME
	 * @return Result
	 */
	public Result requestPost(String name, Map<String, String> values, boolean isApi) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				// Null values are dropped rather than sent as empty fields, as makeURL does.
				if (e.getValue() != null) {
					form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
		}
		// The session goes in the query, not the form, so it is present whatever the body holds.
		HttpPost post = new HttpPost(base(isApi) + makeGetURL(name, null, sid));
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		return execute(post);
	}

	/**
	 * POST of a JSON body to api/NAME
	 * 
	 * @param name request name
	 * @param json JSON body
	 * @return Result
	 */
	public Result requestPost(String name, String json) {
		// A literal null second argument matches both three-argument overloads and doesn't
		// compile, so callers pass a typed value.
		return requestPost(makeGetURL(name, null, sid), json, true);
	}

	/**
	 * POST of a JSON body to a path built by makeGetURL
	 * 
	 * @param path path with its query
	 * @param json JSON body
	 * @param isApi true: url/api/path, false: url/path
	 * @return Result
	 */
	public Result requestPost(String path, String json, boolean isApi) {
		HttpPost post = new HttpPost(base(isApi) + path);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return execute(post);
	}

	/**
	 * GET with the values in the query
	 * 
	 * @param name request name
	 * @param values values
	 * @param isApi true: url/api/NAME, false: url/NAME
	 * @param encode URL-encode the values
	 * @return Result
	 */
	public Result requestGet(String name, Map<String, String> values, boolean isApi, boolean encode) {
		// With encode false the values go into the URL as given and must already be URL-safe.
		return execute(new HttpGet(base(isApi) + makeURL(name, values, sid, encode)));
	}

	/**
	 * Multipart POST: the values as text parts, then each file as a part named "file"
	 * 
	 * @param name request name
	 * @param values values
	 * @param paths local file paths (nullable)
	 * @param streams streams (nullable)
	 * @param fileNames names of the streams
	 * @param isApi true: url/api/NAME, false: url/NAME
	 * @return Result
	 */
	public Result requestURLForUpload(String name, Map<String, String> values, List<String> paths, List<InputStream> streams,
			List<String> fileNames, boolean isApi) {
		// RFC6532 mode with UTF-8 lets part headers, such as file names, carry non-ASCII
		// characters.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.RFC6532).setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (e.getValue() != null) {
					builder.addTextBody(e.getKey(), e.getValue(), text);
				}
			}
		}
		if (paths != null) {
			for (String path : paths) {
				builder.addBinaryBody("file", new File(path));
			}
		}
		if (streams != null) {
			// fileNames needs at least as many entries as streams, since the i-th name labels the
			// i-th stream. A shorter list throws IndexOutOfBoundsException.
			for (int i = 0; i < streams.size(); i++) {
				builder.addBinaryBody("file", streams.get(i), ContentType.DEFAULT_BINARY, fileNames.get(i));
			}
		}
		// The caller keeps the streams; they are read by execute and not closed here.
		HttpPost post = new HttpPost(base(isApi) + makeGetURL(name, null, sid));
		post.setEntity(builder.build());
		return execute(post);
	}

	/**
	 * GET of a download; the caller reads and closes the response
	 * 
	 * @param name request name
	 * @param values values
	 * @param isApi true: url/api/NAME, false: url/NAME
	 * @return HttpResponse
	 * @throws IOException
	 */
	public HttpResponse requestURLForDownload(String name, Map<String, String> values, boolean isApi) throws IOException {
		// Unlike execute, the body isn't consumed here, so the connection stays held until the
		// caller reads or closes the entity.
		return client.execute(new HttpGet(base(isApi) + makeGetURL(name, values, sid)));
	}

	/**
	 * GET of a download under api/, written to folderPath/fileName
	 * 
	 * @param name request name
	 * @param values values
	 * @param folderPath local folder
	 * @param fileName file name, null for the name the server gives
	 * @return Result, holding the written file's "path" on success
	 */
	public Result requestURLForDownloadFile(String name, Map<String, String> values, String folderPath, String fileName) {
		try {
			HttpResponse response = requestURLForDownload(name, values, true);
			HttpEntity entity = response.getEntity();
			// A JSON content type means the server answered with a result instead of file content.
			// That result is returned and no file is written.
			if (entity.getContentType() != null && entity.getContentType().getValue().startsWith("application/json")) {
				return new Result(EntityUtils.toString(entity, StandardCharsets.UTF_8));
			}
			if (fileName == null) {
				// Looked up only when the caller gave no name.
				fileName = attachmentName(response);
			}
			File file = new File(folderPath, fileName);
			InputStream in = entity.getContent();
			// An existing file with that name is overwritten.
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Closed in finally even when writing fails, which releases the response's
				// connection.
				in.close();
			}
			// Built in the server's reply shape, so callers read errcode and "path" as from any
			// answer.
			JSONObject obj = new JSONObject();
			obj.put("errcode", String.valueOf(XAPIException.SUCCESS));
			obj.put("errmsg", "");
			obj.put("path", file.getPath());
			return new Result(obj.toJSONString());
		} catch (IOException e) {
			// IO failures are never thrown: the Result carries the exception's simple name as its
			// code and the stack trace as its message.
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}

	/**
	 * Takes the quoted filename from Content-Disposition, URL-decoded as UTF-8. For example,
	 * filename="a%20b.txt" gives "a b.txt". A missing header or quoted filename gives "download".
	 */
	private String attachmentName(HttpResponse response) throws UnsupportedEncodingException {
		Header header = response.getFirstHeader("Content-Disposition");
		String value = header == null ? "" : header.getValue();
		int start = value.indexOf("filename=\"");
		if (start < 0) {
			return "download";
		}
		start += "filename=\"".length();
		return URLDecoder.decode(value.substring(start, value.indexOf('"', start)), "UTF-8");
	}

	private String base(boolean isApi) {
		return isApi ? url + API : url;
	}

	/**
	 * Values are copied so adding sid leaves the caller's map untouched. A "sid" key in values
	 * keeps its place but takes the connection's sid. For example, name "getFolder", {eid: "a b"}
	 * and sid "s1" give "getFolder?eid=a+b&sid=s1".
	 */
	private String makeURL(String name, Map<String, String> values, String sid, boolean encode) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (values != null) {
			query.putAll(values);
		}
		query.put("sid", sid);
		StringBuilder sb = new StringBuilder(name);
		char sep = '?';
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append(sep).append(e.getKey()).append('=').append(encode ? encode(e.getValue()) : e.getValue());
			// sep changes only after a pair is written, so a skipped null first entry can't leave
			// "&" right after the name.
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private Result execute(HttpUriRequest request) {
		try {
			HttpResponse response = client.execute(request);
			// The whole body is read as UTF-8, which consumes the entity before Result parses it.
			return new Result(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new Result(e.getClass().getSimpleName(), Util.getStackTrace(e));
		}
	}
}
