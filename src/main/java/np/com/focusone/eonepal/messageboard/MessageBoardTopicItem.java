/*
 * Holds one topic of a message board: its id, title, description, creator and creation time. All
 * of them are strings set once in the constructor and read through getters; there are no setters.
 */
package np.com.focusone.eonepal.messageboard;

public class MessageBoardTopicItem {
	private String id;
	private String title;
	private String description;
	private String createdBy;
	private String createdOn;

	public MessageBoardTopicItem(String id, String title, String description,
			String createdBy, String createdOn) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.createdBy = createdBy;
		this.createdOn = createdOn;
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
	public String getCreatedBy() {
		return createdBy;
	}
	public String getCreatedOn() {
		return createdOn;
	}
}
