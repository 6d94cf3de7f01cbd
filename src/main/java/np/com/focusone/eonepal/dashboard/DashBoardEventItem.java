/*
 * Holds one event as readEvents parses it from the events JSON. Each field is kept as the string
 * the JSON gave, so flags and dates are also text, and the getters return them unchanged so that
 * they can be put into intent extras and shown in rows.
 */
package np.com.focusone.eonepal.dashboard;

public class DashBoardEventItem {
	private String id;
	private String title;
	private String description;
	/**
	 * Compared as text when events are sorted and when past events are filtered out, so it must
	 * keep the zero-padded yyyy-MM-dd form for those comparisons to follow date order.
	 */
	private String startDate;
	private String endDate;
	/**
	 * A text flag that is passed on as an extra and never parsed here.
	 */
	private String isWholeDay;
	private String startTime;
	private String endTime;
	/**
	 * Text, not a boolean: callers test contains("true") to decide which screen opens the event.
	 */
	private String isLearningEvent;
	private String speakerName;
	private String details;
	private String location;
	private String invitees;

	/**
	 * Arguments come in the same order as readEvents passes the JSON keys; a swap between two of
	 * them would still compile, because every argument is a String.
	 */
	public DashBoardEventItem(String id, String title, String description,
			String startDate, String endDate, String isWholeDay,
			String startTime, String endTime, String isLearningEvent,
			String speakerName, String details, String location,
			String invitees) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
		this.isWholeDay = isWholeDay;
		this.startTime = startTime;
		this.endTime = endTime;
		this.isLearningEvent = isLearningEvent;
		this.speakerName = speakerName;
		this.details = details;
		this.location = location;
		this.invitees = invitees;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getIsWholeDay() {
		return isWholeDay;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getIsLearningEvent() {
		return isLearningEvent;
	}
	public String getSpeakerName() {
		return speakerName;
	}
	public String getDetails() {
		return details;
	}
	public String getLocation() {
		return location;
	}
	public String getInvitees() {
		return invitees;
	}
}
