/*
 * Builds one calendar cell as a horizontal LinearLayout child from the item_calendar layout, with
 * five text slots and a memo image. Callers fill the slots through the setters, or style them
 * through the getters.
 */
package hs.app.ixmezo.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.R;

/**
 * Callers reach each child view only through these accessors and setters, so the layout ids looked
 * up in the constructor must exist in item_calendar, or the matching field stays null.
 */
public class CalendarItemView extends LinearLayout {
	private TextView itemCalendar1TextView;
	private TextView itemCalendar2TextView;
	private TextView itemCalendar3TextView;
	private TextView itemCalendar4TextView;
	private TextView itemCalendar5TextView;
	private ImageView memoImageView;

	public CalendarItemView(Context context) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the layout's views direct children of this
		// cell, so findViewById below can find them.
		layoutInflater.inflate(R.layout.item_calendar, this, true);

		// A width of 0 with weight 1 lets a horizontal LinearLayout parent give every cell an
		// equal share of its width, for example seven cells each getting one seventh.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		setLayoutParams(layoutParams);

		itemCalendar1TextView = (TextView) findViewById(R.id.itemCalendar1TextView);
		itemCalendar2TextView = (TextView) findViewById(R.id.itemCalendar2TextView);
		itemCalendar3TextView = (TextView) findViewById(R.id.itemCalendar3TextView);
		itemCalendar4TextView = (TextView) findViewById(R.id.itemCalendar4TextView);
		itemCalendar5TextView = (TextView) findViewById(R.id.itemCalendar5TextView);
		memoImageView = (ImageView) findViewById(R.id.itemCalendarMemoTextView);
	}
	
	public ImageView getMemoIv() {
		return memoImageView;
	}

	public TextView getTv1() {
		return itemCalendar1TextView;
	}

	public TextView getTv2() {
		return itemCalendar2TextView;
	}

	public TextView getTv3() {
		return itemCalendar3TextView;
	}

	public TextView getTv4() {
		return itemCalendar4TextView;
	}

	public TextView getTv5() {
		return itemCalendar5TextView;
	}

	/**
	 * Only the first slot has background and colour setters. The other slots can still be styled
	 * through their getters.
	 */
	public void setTv1(String data) {
		itemCalendar1TextView.setText(data);
	}
	
	public void setTv1Background(int drawableId) {
		itemCalendar1TextView.setBackgroundResource(drawableId);
	}
	
	public void setTv1Color(int color) {
		itemCalendar1TextView.setTextColor(color);
	}

	public void setTv2(String data) {
		itemCalendar2TextView.setText(data);
	}

	public void setTv3(String data) {
		itemCalendar3TextView.setText(data);
	}

	public void setTv4(String data) {
		itemCalendar4TextView.setText(data);
	}

	public void setTv5(String data) {
		itemCalendar5TextView.setText(data);
	}
}
