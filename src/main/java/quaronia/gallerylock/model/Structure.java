package quaronia.gallerylock.model;

/**
 * One row of the lock table: the path a hidden file came from.
 */
public class Structure {

	int id;
	String path;

	public Structure(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
