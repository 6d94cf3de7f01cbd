/*
 * Holds one member's profile fields as strings. The QR code and card values are set only by the
 * longer constructor, and every field has a getter so that a profile intent can copy it.
 */
package np.com.focusone.eonepal.members;

public class MemberItem {
	private String id;
	private String name;
	private String contact;
	private String dob;
	private String memberNo;
	private String address;
	private String professionalProfile;
	private String otherPositions;
	private String children;
	private String image;
	private String spouse;
	private String otherInfo;
	/**
	 * Null unless the fourteen-argument constructor was used.
	 */
	private String qrCode;
	private String card;

	/**
	 * Leaves qrCode and card null, so callers of getQrCode or getCard must allow for null.
	 */
	public MemberItem(String id, String name, String contact, String dob,
			String memberNo, String address, String professionalProfile,
			String otherPositions, String children, String image,
			String spouse, String otherInfo) {
		this.id = id;
		this.name = name;
		this.contact = contact;
		this.dob = dob;
		this.memberNo = memberNo;
		this.address = address;
		this.professionalProfile = professionalProfile;
		this.otherPositions = otherPositions;
		this.children = children;
		this.image = image;
		this.spouse = spouse;
		this.otherInfo = otherInfo;
	}

	/**
	 * Sets the twelve shared fields through the shorter constructor and then adds the two extra
	 * values.
	 */
	public MemberItem(String id, String name, String contact, String dob,
			String memberNo, String address, String professionalProfile,
			String otherPositions, String children, String image,
			String spouse, String otherInfo, String qrCode, String card) {
		this(id, name, contact, dob, memberNo, address, professionalProfile,
				otherPositions, children, image, spouse, otherInfo);
		this.qrCode = qrCode;
		this.card = card;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContact() {
		return contact;
	}
	public String getDob() {
		return dob;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public String getAddress() {
		return address;
	}
	public String getProfessionalProfile() {
		return professionalProfile;
	}
	public String getOtherPositions() {
		return otherPositions;
	}
	public String getChildren() {
		return children;
	}
	public String getImage() {
		return image;
	}
	public String getSpouse() {
		return spouse;
	}
	public String getOtherInfo() {
		return otherInfo;
	}
	public String getQrCode() {
		return qrCode;
	}
	public String getCard() {
		return card;
	}
}
