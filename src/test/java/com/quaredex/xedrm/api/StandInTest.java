package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.domain.Element;
import com.quaredex.xedrm.stub.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;

/**
 * Starts one stand-in server for all the tests, on a free loopback port, and signs in as admin.
 */
public abstract class StandInTest {

	protected static StandInServer server;
	protected static String url;
	protected static XeConnect con;
	protected static String workspaceId;

	@BeforeClass
	public static void startStandIn() throws IOException {
		// Static fields outlive a test class, so every test class in the run shares one server and
		// one admin connection.
		if (server == null) {
			// Port 0 takes a free port; the URL is built from the port actually bound.
			server = StandInServer.startOn(0);
			url = "http://127.0.0.1:" + server.getListeningPort();
			con = new XeConnect(url, "admin", "admin");
			workspaceId = new XeFolder(con).getFolderByPath("/" + Element.WORKSPACE).getEid();
		}
	}

	/** A new folder under Workspace; answers its id. */
	protected static String newFolder(String name) {
		// The nanoTime suffix keeps folder names unique on the shared server.
		Result r = new XeFolder(con).createFolder(workspaceId, name + System.nanoTime());
		return (String) r.getData(0).get("rid");
	}

	/** Uploads the text as a document; answers its id. */
	protected static String upload(String folderId, String name, String text) {
		Result r = new XeDocument(con).createDocument(folderId, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), name);
		return (String) r.getData(0).get("r_object_id");
	}
}
