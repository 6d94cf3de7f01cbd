/*
 * Holds one benefit as the benefits list reads it; the id is stored, and title, description and
 * image have getters.
 */
package np.com.focusone.eonepal.benefits;

public class BenefitItem {
	private String id;
	private String title;
	private String description;
	private String image;

	public BenefitItem(String id, String title, String description, String image) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getImage() {
		return image;
	}
}
