/*
 * Holds one comment of a message board topic as strings set once by the constructor. The getters
 * give its id, name, text and date, and there are no setters, so an item stays as it was built.
 */
package np.com.focusone.eonepal.messageboard;

public class CommentsItem {
	private String id;
	private String name;
	private String imagepath;
	private String comment;
	private String date;
	private String commentor;

	public CommentsItem(String id, String name, String imagepath,
			String comment, String date, String commentor) {
		this.id = id;
		this.name = name;
		this.imagepath = imagepath;
		this.comment = comment;
		this.date = date;
		this.commentor = commentor;
	}
	public String getID() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getComment() {
		return comment;
	}
	public String getDate() {
		return date;
	}
}
