/*
 * Holds one message board as strings fixed at construction: its id, title, description and public
 * flag. isPublic keeps the text the caller passed, without parsing it into a boolean.
 */
package np.com.focusone.eonepal.messageboard;

public class MessageBoardItem {
	private String id;
	private String title;
	private String description;
	private String isPublic;

	public MessageBoardItem(String id, String title, String description, String isPublic) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.isPublic = isPublic;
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
	public String getIsPublic() {
		return isPublic;
	}
}
