/*
 * Shows a full-screen translucent dialog with a five-column grid of swatches built from
 * ColorPalette, and hands the tapped color string to a ColorSelectListener before closing.
 * onCreate inflates the layout, binds the views, makes a tap on the content area dismiss, builds
 * the grid, then tints the divider line from the app color preference. The listener is read only
 * while the grid is built, so setColorListener has to be called before the dialog is first shown.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class ColorDialog extends AppCompatDialog {
	
	private ColorSelectListener colorListener;
	private View contentView;
	private TextView titleView;
	private GridView gridView;
	private ColorAdapter adapter;
	private ArrayList<String> colors;
	
	/**
	 * Receives the palette entry exactly as stored, a color string rather than a parsed color int.
	 */
	public interface ColorSelectListener{
		public void onColorSelected(String color);
	}
	
	
	public ColorDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_color);
		
		// Views must be bound first because the dismiss, grid and theme steps all use them.
		bindViews();
		setupDismissListener();
		setupGrid();
		
		applyTheme();
	}
	
	private void bindViews(){
		contentView = findViewById(R.id.dialogColorContentView);
		titleView = (TextView) findViewById(R.id.dialogColorTitleTextView);
		gridView = (GridView) findViewById(R.id.dialogColorGridView);
	}
	
	private void setupDismissListener(){
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setColorListener(ColorSelectListener colorListener){
		this.colorListener = colorListener;
	}
	
	private void setupGrid(){
		colors = new ColorPalette().getColors();

		// Checked only once here, so a listener set after onCreate is never attached and taps on
		// swatches then do nothing.
		if(colorListener != null){
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// getItemAtPosition goes through ColorAdapter.getItem, so this is the same
					// string that colored the tapped cell.
					String selected = (String) adapterView.getItemAtPosition(position);
					colorListener.onColorSelected(selected);
					ColorDialog.this.dismiss();
				}
			});
		}
		
		adapter = new ColorAdapter(getContext(), R.layout.list_item_color, colors);
		// Five columns over the 70 palette entries gives 14 full rows.
		gridView.setNumColumns(5);
		gridView.setAdapter(adapter);
	}

	private void applyTheme(){
		IxmeZoPrefs prefs = new IxmeZoPrefs(getContext());
		
		// Color.parseColor throws IllegalArgumentException if the stored app color is not a color
		// string it can read.
		findViewById(R.id.HsDialogColorLineTextView).setBackgroundColor(Color.parseColor(prefs.getAppColor()));

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
	}
	
	/**
	 * Serves the palette strings to the grid, using each position as its item id.
	 */
	private class ColorAdapter extends BaseAdapter{

		private int itemLayout;
		private LayoutInflater inflater;
		private ArrayList<String> colors;
		
		public ColorAdapter(Context context, int layout, ArrayList<String> colors){
			this.itemLayout = layout;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.colors = colors;
		}
		
		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return colors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one; otherwise it inflates a new one
			// with no parent.
			if(convertView == null){
				convertView = inflater.inflate(itemLayout, null);
			}
			
			TextView colorView = (TextView) convertView.findViewById(R.id.listItemColorTextView);
			colorView.setBackgroundColor(Color.parseColor(colors.get(position)));
			colorView.setTag(colors.get(position));
			
			return convertView;
		}
		
	}

}
