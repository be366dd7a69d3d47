/*
 * Crawls a POP3 mailbox read-only. The constructor splits host[:port], connects, opens INBOX and
 * records its message count. Each call to more() then takes one message by a 1-based index and
 * queues it only when repetitiveCheck accepts its id. getText writes the whole message out as
 * bytes and passes them to read as name.eml. close shuts the folder and then the store, and the
 * constructor also calls it when connecting fails.
 */
package org.zalmenex.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Pop3Task;

import com.sun.mail.pop3.POP3Folder;

/**
 * <p>Description: POP3 resource: reads every message of the mailbox on the task's server
 * (host[:port]), signed in with the task's account. A message is kept whole (name.eml) as its
 * original, and Tika reads its text and the text of its attachments</p>
 */
public class Pop3Resource extends RemoteResource {
	private Pop3Task pop3Task = null;
	private Store store = null;
	private POP3Folder folder = null;
	private int count = 0;
	private int index = 0;
	/** account@host[:port] */
	private String mailbox;

	public Pop3Resource(JobDetail job) throws Exception {
		super(job);
		pop3Task = (Pop3Task) job.getCrawltask();
		mailbox = new StringBuilder().append(pop3Task.getAccount()).append("@").append(pop3Task.getPopserver())
				.toString();
		String host = pop3Task.getPopserver() != null ? pop3Task.getPopserver().trim() : "";
		// -1 lets JavaMail use the protocol's default port when no ":port" is given.
		int port = -1;
		if (host.indexOf(":") >= 0) {
			port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
			host = host.substring(0, host.indexOf(":"));
		}
		try {
			store = Session.getInstance(new Properties()).getStore("pop3");
			store.connect(host, port, pop3Task.getAccount(), pop3Task.getPassword());
			folder = (POP3Folder) store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
			count = folder.getMessageCount();
		} catch (AuthenticationFailedException ex) {
			close();
			throw fail(new StringBuilder("POP3 login failed, ").append(mailbox).append(" : ").append(ex.getMessage()).toString());
		} catch (MessagingException ex) {
			close();
			throw fail(new StringBuilder("POP3 server not reachable, ").append(pop3Task.getPopserver())
					.append(" : ").append(ex.getMessage()).toString());
		}
	}

	/**
	 * Takes the next message; one already indexed is left out.
	 */
	@Override
	protected boolean more() throws Exception {
		// index counts the messages taken so far; with count 3, three calls read messages 1 to 3
		// and the fourth returns false.
		if (index >= count) {
			return false;
		}
		// POP3 message numbers start at 1, hence the pre-increment.
		Message message = folder.getMessage(++index);
		String uid = folder.getUID(message);
		// A message without a sent date uses 0 as the time part of its id.
		String id = genId(new StringBuilder(mailbox).append("/").append(uid).toString(), String.valueOf(message.getSentDate() != null ? message
				.getSentDate().getTime() : 0));
		if (repetitiveCheck(id)) {
			OutputTextFormat object = new OutputTextFormat(id, message);
			object.setParent(new StringBuilder("pop3://").append(mailbox).append("/").append(uid).toString());
			queue.add(object);
		}
		return true;
	}

	/**
	 * The messages share the store's one connection, so callers take turns.
	 */
	@Override
	public synchronized OutputTextFormat getText(OutputTextFormat object) throws Exception {
		Message message = (Message) object.getData();
		object.setTitle(message.getSubject());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeTo(bytes);
		// Characters Windows forbids in file names become "_", so "Re: a/b" gives "Re_ a_b"; a
		// blank subject falls back to the message number.
		String name = message.getSubject() != null && message.getSubject().trim().length() > 0 ? message
				.getSubject().trim().replaceAll("[\\\\/:*?\"<>|]", "_") : String.valueOf(message.getMessageNumber());
		return read(object, new ByteArrayInputStream(bytes.toByteArray()), name + ".eml");
	}

	@Override
	public long getBytes(OutputTextFormat object) throws Exception {
		return object != null ? ((Message) object.getData()).getSize() : 0;
	}

	@Override
	public void close() throws Exception {
		// Either may be null or closed when the constructor failed partway.
		if (folder != null && folder.isOpen()) {
			folder.close(false);
		}
		if (store != null && store.isConnected()) {
			store.close();
		}
	}
}
