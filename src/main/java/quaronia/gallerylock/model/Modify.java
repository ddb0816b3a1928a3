package quaronia.gallerylock.model;

/**
 * A hidden file with its modification time, its full path and its bare name.
 */
public class Modify {

	long lastModified;
	String path;
	String filePath;

	public Modify(long lastModified, String path, String filePath) {
		this.lastModified = lastModified;
		this.path = path;
		this.filePath = filePath;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return filePath;
	}

}
