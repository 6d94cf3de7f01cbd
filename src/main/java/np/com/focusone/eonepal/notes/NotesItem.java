/*
 * Holds one note as four strings set once by the constructor: id, title, description and date. The
 * date is kept as text and is not parsed.
 */
package np.com.focusone.eonepal.notes;

public class NotesItem {
	private String id;
	private String title;
	private String description;
	private String date;

	public NotesItem(String id, String title, String description, String date) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.date = date;
	}
	public String getID() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getDate() {
		return date;
	}
}
