package org.zalmenex.resource;

import java.io.InputStream;
import java.util.LinkedList;

import org.apache.tika.mime.MimeType;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.ZipData;
import org.zalmenex.web.model.JobDetail;

/**
 * <p>Description: a resource whose documents are read from a server. Each document's original is
 * kept in its zip (tools.CompressFile), so that the download serves it, and Tika parses it from
 * there.</p>
 */
public abstract class RemoteResource extends Resource {
	protected JobDetail job = null;
	/** The documents found and not yet handed out. */
	protected LinkedList<OutputTextFormat> queue = new LinkedList<OutputTextFormat>();

	public RemoteResource(JobDetail job) {
		this.job = job;
	}

	/**
	 * Finds the next documents on the server and adds them to the queue; false when nothing is left.
	 */
	protected abstract boolean more() throws Exception;

	/**
	 * Records the message in the job's report, so that the crawl history shows it, and returns the
	 * exception to throw.
	 */
	protected ResourceException fail(String msg) {
		job.getReport().setErrormsg(msg);
		return new ResourceException(msg);
	}

	/**
	 * Reads the server until a document is found; null once the server has no more or the job is
	 * stopped.
	 */
	@Override
	public synchronized OutputTextFormat next() throws Exception {
		// Loops until a document is queued, the job stops fetching, or more() reports nothing
		// left. The queue is checked first, so the server is not read while documents wait.
		// isFetcher() comes before more(), so a stopped job reads no further. A more() that
		// returns true without adding anything is simply called again.
		while (queue.size() == 0 && job.isFetcher() && more()) {
		}
		// Documents added by the last more() call are still handed out after it returns false.
		return queue.size() > 0 ? queue.removeFirst() : null;
	}

	/**
	 * Keeps the input as the original of the document, under the entry name, and fills the
	 * document's text and metadata from it with Tika.
	 */
	protected OutputTextFormat read(OutputTextFormat object, InputStream input, String name)
			throws Exception {
		object.setJob(this.job);
		ZipData zipData = null;
		try {
			zipData = saveResource(input, name, object.getId(), true);
			// The parser is picked by the name, as the stream has no file to look at.
			if (zipData.getInput() != null)
				RivuTools.parse(name, zipData.getInput(), object);
		} catch (Exception ex) {
			// A failed save or parse is only logged. The document still goes on, with whatever
			// metadata it has and a Content-Type guessed from the name.
			log.info(object.toString() + "/" + ex.getMessage());
		} finally {
			if (zipData != null && zipData.getInput() != null)
				zipData.getInput().close();
			if (zipData != null && zipData.getZipFile() != null)
				zipData.getZipFile().close();
		}
		if (object.getMetadata().get("Content-Type") == null) {
			// The type is looked up by the entry name alone, so the name should keep its
			// extension.
			MimeType mimetype = tikaConfig.getMimeRepository().getMimeType(name);
			object.getMetadata().add("Content-Type", mimetype != null ? mimetype.getName() : null);
		}
		object = convert(object);
		object.getMetadata().add("files", "1");
		// Metadata can hold several values under one name, so the old url is removed first. This
		// leaves the download link as the only url.
		if (object.getMetadata().get("url") != null)
			object.getMetadata().remove("url");
		object.getMetadata().add("url", "/rivu/download.rv?id=" + object.getId());
		return object;
	}

	@Override
	public JobDetail getJob() {
		return job;
	}

	@Override
	public String getId(OutputTextFormat object) {
		return object.getId();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public void updateTask() {

	}
}
