/*
 * Holds one question. The id, member and image path are stored, and only the question text and the
 * asker's name have getters.
 */
package np.com.focusone.eonepal.events;

public class QuestionItem {
	private String id;
	private String question;
	private String member;
	private String name;
	private String imagepath;

	public QuestionItem(String id, String question, String member, String name, String imagepath) {
		this.id = id;
		this.question = question;
		this.member = member;
		this.name = name;
		this.imagepath = imagepath;
	}
	public String getQuestion() {
		return question;
	}
	public String getName() {
		return name;
	}
}
