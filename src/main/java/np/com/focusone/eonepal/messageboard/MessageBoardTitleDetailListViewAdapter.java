/*
 * Builds each row of a comment list from a CommentsItem: the commenter's name, date and comment
 * text, plus an avatar fitted within 75 pixels. The avatar is a PNG named after the commenter in
 * the members image folder, or a bundled profile picture when that file can't be decoded. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package np.com.focusone.eonepal.messageboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import np.com.focusone.eonepal.R;

public class MessageBoardTitleDetailListViewAdapter extends ArrayAdapter<CommentsItem>{
	Context context;
	/**
	 * Avatars are looked up here as "<name>.png", so two commenters with the same name share one
	 * image.
	 */
	File imagepath = new File("sdcard/.EO/Images/members/");

	public MessageBoardTitleDetailListViewAdapter(Context context, int resourceId,List<CommentsItem> items) {
	    super(context, resourceId, items);
	    this.context = context;
	}
	 
	/*private view holder class*/
	private class ViewHolder {
	    ImageView image;
	    TextView title;
	    TextView date;
	    TextView description;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    CommentsItem rowItem = getItem(position);
	 
	    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated only when no recycled view is offered; otherwise the holder
	    // stored in its tag saves four findViewById lookups.
	    if (convertView == null) {
	        convertView = mInflater.inflate(R.layout.listview_messageboardtitledetail, null);
	        holder = new ViewHolder();
	        holder.title = (TextView) convertView.findViewById(R.id.textView1);
	        holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
	        holder.date = (TextView) convertView.findViewById(R.id.textView2);
	        holder.description = (TextView) convertView.findViewById(R.id.textView3);
	        
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	 
	    holder.title.setText(rowItem.getName());
	    holder.date.setText(rowItem.getDate());
	    holder.description.setText(rowItem.getComment());
	    int h=75,w=75;
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inSampleSize = 1;
		bmpFactoryOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath + "/" + rowItem.getName() + ".png", bmpFactoryOptions);
		// The decoded size is halved before fitting. For a 100 wide by 200 high image the halves
		// are 50 and 100, so the height branch gives w = 50*75/100 = 37 and h stays 75.
		int originalHeight = bmpFactoryOptions.outHeight / 2 ;
		int originalWidth = bmpFactoryOptions.outWidth / 2;
		if(originalHeight > 0 && originalWidth > 0){
		    // If both halved sides already equal 75, the halved size is used as is.
		    if(originalHeight == h && originalWidth == w){
		        h=originalHeight;
		        w=originalWidth;
		    }
		    else if(originalHeight > originalWidth){
		        // fit the longer side to 75 and keep the aspect ratio
		        w=(originalWidth*w) / originalHeight ;
		    }
		    else
		    {
		        // Wide or square images keep w at 75. For example, 300 by 150 halves to 150 by 75,
		        // so h = 75*75/150 = 37.
		        h=(originalHeight*w) / originalWidth ;
		    }
		} else {

		    // When either halved side is not positive, neither side is fitted to 75 and the halves
		    // go on unchanged.
		    h=originalHeight;
		    w=originalWidth;
		}

		if(bitmap!=null){
			// a side that halves or scales to zero (an image one pixel high or wide) keeps one pixel
			Bitmap b = Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), false);
			holder.image.setImageBitmap(b);
		}else{
			// Without a decodable avatar file, the bundled profile drawable is stretched to
			// exactly 75 by 75, ignoring its aspect ratio.
			Bitmap bitmap1=BitmapFactory.decodeResource(context.getResources(),R.drawable.profile );
			Bitmap b = Bitmap.createScaledBitmap(bitmap1, 75, 75, false);
			holder.image.setImageBitmap(b);
		}
	    return convertView;
	}
}
