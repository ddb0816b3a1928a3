package quaronia.gallerylock.model;

/**
 * A hidden file with its modification time, its full path and its bare name.
 */
public class Modify {

	long lastModified;
	String path;
	String fileName;

	public Modify(long lastModified, String path, String fileName) {
		this.lastModified = lastModified;
		this.path = path;
		this.fileName = fileName;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

}
