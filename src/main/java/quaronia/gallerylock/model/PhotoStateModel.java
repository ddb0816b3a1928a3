/*
 * Holds one boolean flag, set through the constructor and read or changed afterwards.
 */
package quaronia.gallerylock.model;

public class PhotoStateModel {
	
	boolean state;

	public PhotoStateModel(boolean state) {

		setState(state);
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
