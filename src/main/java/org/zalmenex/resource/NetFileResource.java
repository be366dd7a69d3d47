package org.zalmenex.resource;

import java.io.InputStream;
import java.util.LinkedList;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.NetFileTask;

/**
 * <p>Description: network-share resource: walks the task's folder of an SMB share
 * (smb://host/share/folder/, or //host/share/folder/ and its backslash form) and its sub-folders,
 * signed in with the task's account (user or domain;user; anonymous when it has none)</p>
 */
public class NetFileResource extends RemoteResource {
	private NetFileTask netFileTask = null;
	private LinkedList<SmbFile> dirs = new LinkedList<SmbFile>();

	public NetFileResource(JobDetail job) throws Exception {
		super(job);
		netFileTask = (NetFileTask) job.getCrawltask();
		String path = netFileTask.getFilepath() != null ? netFileTask.getFilepath().trim().replace('\\', '/') : "";
		if (!path.toLowerCase().startsWith("smb://")) {
			path = "smb://" + path.replaceAll("^/+", "");
		}
		// jcifs treats a URL as a folder only when it ends with "/".
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		NtlmPasswordAuthentication auth = NtlmPasswordAuthentication.ANONYMOUS;
		String account = netFileTask.getAccount();
		if (account != null && account.length() > 0) {
			// "DOM;bob" gives domain DOM and user bob. Without ";", indexOf is -1, so the whole
			// account is the user and the domain is null.
			String domain = account.indexOf(";") >= 0 ? account.substring(0, account.indexOf(";")) : null;
			auth = new NtlmPasswordAuthentication(domain, account.substring(account.indexOf(";") + 1),
					netFileTask.getPassword() != null ? netFileTask.getPassword() : "");
		}
		SmbFile root = new SmbFile(path, auth);
		try {
			// An SmbException from exists fails the task with the path it tried.
			if (!root.exists()) {
				throw fail(new StringBuilder("File Not Fount, ").append(netFileTask.getFilepath()).toString());
			}
		} catch (SmbException ex) {
			throw fail(new StringBuilder(path).append(" : ").append(ex.getMessage()).toString());
		}
		dirs.add(root);
	}

	/**
	 * Lists the next folder: its files go to the queue (those already indexed unchanged are left
	 * out), its sub-folders to the folders still to list.
	 */
	@Override
	protected boolean more() throws Exception {
		if (dirs.size() == 0) {
			return false;
		}
		String id = null;
		// Breadth-first: folders are taken from the front, and sub-folders are added at the back.
		for (SmbFile file : dirs.removeFirst().listFiles()) {
			if (file.isDirectory()) {
				dirs.add(file);
			} else if (file.isFile()
					&& repetitiveCheck(id = genId(file.getPath(), String.valueOf(file.lastModified())))) {
				OutputTextFormat object = new OutputTextFormat(id, file);
				object.setParent(file.getPath());
				queue.add(object);
			}
		}
		return true;
	}

	@Override
	public OutputTextFormat getText(OutputTextFormat object) throws Exception {
		SmbFile file = (SmbFile) object.getData();
		object.setTitle(file.getName());
		InputStream input = file.getInputStream();
		try {
			return read(object, input, file.getName());
		} finally {
			input.close();
		}
	}

	@Override
	public long getBytes(OutputTextFormat object) throws Exception {
		return object != null ? ((SmbFile) object.getData()).length() : 0;
	}

	/**
	 * Nothing to release here: each read opens and closes its own stream.
	 */
	@Override
	public void close() {

	}
}
