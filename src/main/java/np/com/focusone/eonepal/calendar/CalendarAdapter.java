/*
 * Builds and draws a month grid. refreshDays fills the shared dayString list with one yyyy-MM-dd
 * string per cell, from the start of the 1st's week to the end of the last day's week. getView
 * turns each string into a day number, greys days outside the month and colours the background.
 * setSelected records the tapped cell's date, which comes from its tag, and redraws the grid.
 */
package np.com.focusone.eonepal.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import np.com.focusone.eonepal.R;

/**
 * The month grid of the calendar it holds: whole weeks from the week of the 1st to the week of
 * the last day. dayString holds each cell's date as yyyy-MM-dd; days with events (setItems), the
 * selected day and today are coloured.
 */
public class CalendarAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it; refreshDays on any adapter replaces the cells of all of
	 * them.
	 */
	public static List<String> dayString = new ArrayList<String>();

	private Context mContext;
	private GregorianCalendar month;
	private ArrayList<String> items = new ArrayList<String>();
	private String selectedDate;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Computed once, when the adapter is built; a grid that is kept open past midnight still
	 * highlights the earlier day.
	 */
	private String today = df.format(new Date());

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		refreshDays();
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		}
		String date = dayString.get(position);
		String[] parts = date.split("-");
		TextView dayView = (TextView) convertView.findViewById(R.id.textView1);
		// Only one leading zero is removed, so "07" shows as 7 and "17" stays 17.
		dayView.setText(parts[2].replaceFirst("^0", ""));
		// days of the neighbouring months are greyed
		dayView.setTextColor(Integer.parseInt(parts[1]) == month.get(GregorianCalendar.MONTH) + 1
				? Color.BLACK : Color.GRAY);
		// Order sets priority: a selected day shows as selected even if it has events, and an
		// event day is not shown as today.
		if (date.equals(selectedDate)) {
			convertView.setBackgroundColor(Color.rgb(255, 167, 38));
		} else if (items.contains(date)) {
			convertView.setBackgroundColor(Color.rgb(129, 212, 250));
		} else if (date.equals(today)) {
			convertView.setBackgroundColor(Color.rgb(255, 241, 118));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		convertView.setTag(date);
		return convertView;
	}

	/**
	 * Marks the tapped cell as the selected day.
	 */
	public View setSelected(View view) {
		selectedDate = (String) view.getTag();
		notifyDataSetChanged();
		return view;
	}

	public void refreshDays() {
		dayString.clear();
		// A clone, so that walking through the cells does not move the month the adapter holds.
		GregorianCalendar cell = (GregorianCalendar) month.clone();
		cell.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Blank-week cells before the 1st: if the 1st is a Wednesday (DAY_OF_WEEK 4) and weeks
		// start on Sunday (1), then (4 - 1 + 7) % 7 = 3.
		int leading = (cell.get(GregorianCalendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek() + 7) % 7;
		// Rounds up to whole weeks: with 3 leading days and a 31-day month, (3 + 31 + 6) / 7 * 7 =
		// 35 cells.
		int cells = (leading + cell.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7 * 7;
		cell.add(GregorianCalendar.DATE, -leading);
		for (int i = 0; i < cells; i++) {
			dayString.add(df.format(cell.getTime()));
			cell.add(GregorianCalendar.DATE, 1);
		}
	}
}
