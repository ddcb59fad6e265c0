/*
 * Supplies list rows for Category items, each row showing the category name in a single TextView.
 * getView reuses a recycled row when the list passes one back, otherwise builds a new
 * CategoryItemView, then resets its text size and label for the requested position.
 */
package hs.app.ixmezo.category;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.R;
import hs.app.ixmezo.model.Category;
import app.ixmezo.util.AppUtils;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

	/**
	 * Row view that inflates R.layout.item_one into itself and keeps a handle to that layout's
	 * TextView.
	 */
	private class CategoryItemView extends LinearLayout {

		private TextView textView;

		public CategoryItemView(Context context) {
			super(context);

			((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_one, this, true);

			textView = (TextView) findViewById(R.id.itemOneTextView);
		}

		public TextView getTextView() {
			return textView;
		}

		public void setLabel(String label) {
			textView.setText(label);
		}

	}

	/********************************************************************************************/

	public CategoryAdapter(Context context, int layoutId, List<Category> objects) {
		super(context, layoutId, objects);
	}

	/********************************************************************************************/

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemView categoryItemView;

		if (convertView == null) {
			categoryItemView = new CategoryItemView(getContext());
		} else {
			// The cast assumes every recycled view passed back was built by this adapter's
			// getView.
			categoryItemView = (CategoryItemView) convertView;
		}

		// Text size is set again on every call so that a reused row also gets the current level-2
		// size.
		categoryItemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
		categoryItemView.setLabel(getItem(position).getName());

		return categoryItemView;
	}

}
