/*
 * Signs in with the three arguments, finds the Workspace folder by path, creates a child folder
 * under it, uploads an in-memory text file there and prints each listed document. The steps must
 * run in this order because each one needs an id from the answer before it: first the Workspace
 * eid, then the "rid" in the first data row of createFolder.
 */
package com.quaredex.xedrm.example;

import com.quaredex.xedrm.api.Result;
import com.quaredex.xedrm.api.XeConnect;
import com.quaredex.xedrm.api.XeDocument;
import com.quaredex.xedrm.api.XeFolder;
import com.quaredex.xedrm.api.domain.Document;
import com.quaredex.xedrm.api.domain.Element;
import com.quaredex.xedrm.api.domain.Folder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Connects to a server, makes a folder under Workspace, uploads a small text file into it
 * and lists the folder. Arguments: url user password
 */
public class Example {

	public static void main(String[] args) {
		// The constructor signs in at once and throws XAPIException if the server refuses, so
		// nothing below runs without a session.
		XeConnect con = new XeConnect(args[0], args[1], args[2]);
		System.out.println("signed in, sid " + con.getSid());

		XeFolder folders = new XeFolder(con);
		Folder workspace = folders.getFolderByPath("/" + Element.WORKSPACE);
		// The timestamp suffix keeps the name unused on repeated runs. The tests show that a final
		// true makes the server rename on a clash instead of refusing.
		Result made = folders.createFolder(workspace.getEid(), "example-" + System.currentTimeMillis(), "made by the example", false, false, true);
		System.out.println("createFolder: " + made);
		String folderId = (String) made.getData(0).get("rid");

		XeDocument documents = new XeDocument(con);
		// These 24 UTF-8 bytes are the file's content, so the listed size should match them.
		byte[] text = "Hello from the example.\n".getBytes(StandardCharsets.UTF_8);
		Result uploaded = documents.createDocument(folderId, new ByteArrayInputStream(text), "hello.txt");
		System.out.println("createDocument: " + uploaded.getReturnCode());

		for (Document d : documents.listDocument(folderId)) {
			System.out.println(d.getFullPath() + "  " + d.getSize() + " bytes  version " + d.getVersion() + "  owner " + d.getOwner());
		}
	}
}
