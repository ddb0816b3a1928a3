package quaronia.gallerylock.model;

/**
 * One settings row; checkState is 1 on the row that shows the uninstall-protection check.
 */
public class SettingModel {

	String title;
	String summary;
	int checkState;

	public SettingModel(String title, String summary, int checkState) {
		this.title = title;
		this.summary = summary;
		this.checkState = checkState;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getCheckState() {
		return checkState;
	}

}
