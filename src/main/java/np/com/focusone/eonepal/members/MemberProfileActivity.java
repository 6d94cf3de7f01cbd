/*
 * Shows one member's profile from intent extras. The picture file named by "mypics" is decoded, or
 * the default profile drawable is used. The text fields are copied into their views, and the QR
 * image comes from a path saved in preferences, but only when "myprofile" is true. profileIntent
 * builds the extras for listed members and never sets "myprofile" to true.
 */
package np.com.focusone.eonepal.members;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import np.com.focusone.eonepal.R;

/**
 * A member's profile as its extras carry it: picture (extra "mypics"), name, id, contact, date
 * of birth, member no, address, professional profile, other positions, children, spouse and
 * other info; one's own profile ("myprofile") also shows the saved QR code.
 */
public class MemberProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the standard action bar with a custom layout whose title view and home button
		// are filled in below.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_events);
		setContentView(R.layout.activity_memberprofile);
		// The activity must be started with extras, as profileIntent provides, because b is used
		// without a null check.
		Bundle b = getIntent().getExtras();

		((TextView) findViewById(R.id.title)).setText(b.getString("Name"));
		((ImageButton) findViewById(R.id.home)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// decodeFile returns null when the path names no decodable image, and then the default
		// profile picture is shown.
		Bitmap picture = BitmapFactory.decodeFile(b.getString("mypics"));
		if (picture != null) {
			((ImageView) findViewById(R.id.imageView1)).setImageBitmap(picture);
		} else {
			((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.profile);
		}
		((TextView) findViewById(R.id.name)).setText(b.getString("Name"));
		((TextView) findViewById(R.id.memberid)).setText(b.getString("Id"));
		((TextView) findViewById(R.id.contact)).setText(b.getString("Contact"));
		((TextView) findViewById(R.id.dob)).setText(b.getString("DOB"));
		((TextView) findViewById(R.id.memberno)).setText(b.getString("MemberNo"));
		((TextView) findViewById(R.id.address)).setText(b.getString("Address"));
		((TextView) findViewById(R.id.professional)).setText(b.getString("ProfessionalProfile"));
		((TextView) findViewById(R.id.positions)).setText(b.getString("otherPositions"));
		((TextView) findViewById(R.id.children)).setText(b.getString("ChildrenInfo"));
		((TextView) findViewById(R.id.spouse)).setText(b.getString("Spouse"));
		((TextView) findViewById(R.id.otherinfo)).setText(b.getString("otherInfo"));

		ImageView qr = (ImageView) findViewById(R.id.qr);
		// "myprofile" reads as false when it is absent, so only an intent that sets it to true
		// shows a QR code.
		Bitmap qrCode = b.getBoolean("myprofile") ? BitmapFactory.decodeFile(
				getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("qr_code", null)) : null;
		if (qrCode != null) {
			qr.setImageBitmap(qrCode);
		} else {
			// Hidden, not left blank, when there is no QR image to show.
			qr.setVisibility(View.GONE);
		}
	}

	/**
	 * The intent that opens this screen for a listed member or spouse.
	 */
	public static Intent profileIntent(Context context, MemberItem member, String picture) {
		// The extra keys must match the ones that onCreate reads. "Image" is also put, but the
		// shown picture comes from "mypics", which is the caller's picture path.
		Intent intent = new Intent(context, MemberProfileActivity.class);
		intent.putExtra("myprofile", false);
		intent.putExtra("mypics", picture);
		intent.putExtra("Id", member.getId());
		intent.putExtra("Name", member.getName());
		intent.putExtra("Contact", member.getContact());
		intent.putExtra("DOB", member.getDob());
		intent.putExtra("MemberNo", member.getMemberNo());
		intent.putExtra("Address", member.getAddress());
		intent.putExtra("ProfessionalProfile", member.getProfessionalProfile());
		intent.putExtra("otherPositions", member.getOtherPositions());
		intent.putExtra("ChildrenInfo", member.getChildren());
		intent.putExtra("Image", member.getImage());
		intent.putExtra("Spouse", member.getSpouse());
		intent.putExtra("otherInfo", member.getOtherInfo());
		return intent;
	}
}
