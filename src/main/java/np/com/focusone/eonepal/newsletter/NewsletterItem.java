/*
 * Holds one newsletter's id, title and file name, set once by the constructor.
 */
package np.com.focusone.eonepal.newsletter;

public class NewsletterItem {
	private String id;
	private String title;
	private String fileName;

	public NewsletterItem(String id, String title, String fileName) {
		this.id = id;
		this.title = title;
		this.fileName = fileName;
	}
	public String getTitle() {
		return title;
	}
	public String getFileName() {
		return fileName;
	}
}
