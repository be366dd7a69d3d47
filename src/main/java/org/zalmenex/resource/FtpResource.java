package org.zalmenex.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.zalmenex.web.model.FtpTask;
import org.zalmenex.web.model.JobDetail;

/**
 * <p>Description: FTP resource: walks the task's folder (ftp://host[:port]/folder, from the login
 * folder) and its sub-folders on the FTP server and reads each file, signed in with the task's
 * account (anonymous when it has none)</p>
 */
public class FtpResource extends RemoteResource {
	private FtpTask ftpTask = null;
	private FTPClient ftp = new FTPClient();
	/** ftp://host:port, the start of every document's location. */
	private String server;
	private LinkedList<String> dirs = new LinkedList<String>();

	public FtpResource(JobDetail job) throws Exception {
		super(job);
		ftpTask = (FtpTask) job.getCrawltask();
		String path = ftpTask.getFilepath() != null ? ftpTask.getFilepath().trim() : "";
		if (path.toLowerCase().startsWith("ftp://")) {
			path = path.substring(6);
		}
		String host = path.indexOf("/") >= 0 ? path.substring(0, path.indexOf("/")) : path;
		// As in an ftp URL, the folder is taken from the login folder; ftp://host//srv names /srv.
		path = path.length() > host.length() ? path.substring(host.length() + 1) : "";
		int port = FTP.DEFAULT_PORT;
		if (host.indexOf(":") >= 0) {
			// A port that is not a number fails with NumberFormatException.
			port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
			host = host.substring(0, host.indexOf(":"));
		}
		// The port is always written, so a server gives the same locations and ids whether or not
		// the task named its port.
		server = new StringBuilder("ftp://").append(host).append(":").append(port).toString();
		String account = ftpTask.getAccount() != null && ftpTask.getAccount().length() > 0 ? ftpTask
				.getAccount() : "anonymous";
		ftp.setControlEncoding("UTF-8");
		try {
			ftp.connect(host, port);
		} catch (IOException ex) {
			throw fail(new StringBuilder("FTP server not reachable, ").append(server).append(" : ")
					.append(ex.getMessage()).toString());
		}
		// connect can succeed with a refusal reply, so the reply code is checked before logging
		// in.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
				|| !ftp.login(account, ftpTask.getPassword() != null ? ftpTask.getPassword() : "")) {
			// Read before close, because its logout replaces the reply.
			String reply = ftp.getReplyString();
			close();
			throw fail(new StringBuilder("FTP login failed, ").append(account).append("@").append(server)
					.append(" : ").append(reply != null ? reply.trim() : "").toString());
		}
		// Passive mode and binary type are set after login. Binary keeps the file bytes unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		if (path.length() > 0 && !ftp.changeWorkingDirectory(path)) {
			close();
			throw fail(new StringBuilder("File Not Fount, ").append(ftpTask.getFilepath()).toString());
		}
		// The absolute working folder, so every listed path is absolute and can be fetched later
		// without changing folder.
		dirs.add(ftp.printWorkingDirectory());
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
		// Breadth-first: folders are taken from the front, and sub-folders are added at the back.
		String dir = dirs.removeFirst();
		String prefix = dir.endsWith("/") ? dir : dir + "/";
		String id = null;
		for (FTPFile file : ftp.listFiles(dir)) {
			// Following "." or ".." would list the same folders again without end.
			if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
				continue;
			}
			String filePath = prefix + file.getName();
			if (file.isDirectory()) {
				dirs.add(filePath);
			} else if (file.isFile()
					&& repetitiveCheck(id = genId(server + filePath, String.valueOf(file.getTimestamp() != null ? file
							.getTimestamp().getTimeInMillis() : 0)))) {
				OutputTextFormat object = new OutputTextFormat(id, file);
				object.setParent(server + filePath);
				queue.add(object);
			}
		}
		return true;
	}

	/**
	 * Reads the file over the one connection of the task, so fetcher threads take turns.
	 */
	@Override
	public synchronized OutputTextFormat getText(OutputTextFormat object) throws Exception {
		String name = ((FTPFile) object.getData()).getName();
		object.setTitle(name);
		String filePath = object.getParent().substring(server.length());
		InputStream input = ftp.retrieveFileStream(filePath);
		if (input == null) {
			throw new IOException(new StringBuilder(filePath).append(" : ").append(ftp.getReplyString())
					.toString());
		}
		try {
			return read(object, input, name);
		} finally {
			input.close();
			// Must come after closing the stream. It reads the transfer's final reply, without
			// which the next command would get a stale reply.
			ftp.completePendingCommand();
		}
	}

	@Override
	public long getBytes(OutputTextFormat object) throws Exception {
		return object != null ? ((FTPFile) object.getData()).getSize() : 0;
	}

	@Override
	public void close() throws Exception {
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} catch (IOException ex) {
			}
			ftp.disconnect();
		}
	}
}
