/*
 * Holds one invitee as read from the cached JSON: the member name, kept as title, and the rsvp
 * string; toString returns the title alone.
 */
package np.com.focusone.eonepal.events;

public class InviteesItem {
    private String title;   
    private String rsvp;
    public InviteesItem(String title,String rsvp ) {
		this.title = title;
    	this.rsvp=rsvp;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	 public String getRsvp() {
			return rsvp;
		}
		public void setRsvp(String rsvp) {
			this.rsvp = rsvp;
		}
	 @Override
	  public String toString() {
	    return title;
	  }
}
