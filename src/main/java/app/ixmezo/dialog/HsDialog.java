/*
 * Builds a general-purpose dialog whose title, message, up to three text buttons and an optional
 * item list are set through setters and applied only when onCreate runs. The setters just store
 * values in fields, so they must be called before the dialog is first shown; calls made later do
 * not update the views already shown. A tap on any visible button or list row closes the dialog
 * and reports to its listener. applyTheme then colors the divider line and the list separators
 * with the app color and sets the text sizes.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class HsDialog extends AppCompatDialog {
	/**
	 * Empty strings mark a value as not set; onCreate checks for them to hide the message and the
	 * buttons.
	 */
	private String title = "";
	private String message = "";
	private ButtonListener firstListener = null;
	private ButtonListener secondListener = null;
	private ButtonListener thirdListener = null;
	private String firstText = "";
	private String secondText = "";
	private String thirdText = "";
	private ArrayAdapter adapter = null;
	private ItemSelectListener itemListener = null;
	
	private TextView titleView;
	private TextView messageView;
	private TextView firstButton;
	private TextView secondButton;
	private TextView thirdButton;
	private ListView listView;
	
	/**
	 * Callback for a button; it runs after the dialog has already been dismissed.
	 */
	public interface ButtonListener{
		public void onClick2();
	}
	
	/**
	 * Receives the adapter item at the tapped position, typed as Object, so the caller casts it
	 * back.
	 */
	public interface ItemSelectListener{
		public void onItemSelected(Object obj);
	}
	
	public HsDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	private void applyTheme(){
		IxmeZoPrefs prefs = new IxmeZoPrefs(getContext());
		this.findViewById(R.id.HsDialogLineTextView).setBackgroundColor(Color.parseColor(prefs.getAppColor()));
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(prefs.getAppColor()));
		listView.setDivider(colorDrawable);
		// Separators are 1dp, converted to pixels for the screen density, in the same app color as
		// the divider line.
		listView.setDividerHeight(AppUtils.dpToPx(getContext(), 1.0F));
		
		// Level 1 sizes the title and the buttons, and level 2 sizes the message.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
		thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
	}
	
	/**
	 * 다이얼로그에 표시할 리스트 뷰를 지정한다.
	 */
	public void setAdapter(ArrayAdapter adapter, ItemSelectListener listener){
		this.adapter = adapter;
		this.itemListener = listener;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setFirstButton(String text, ButtonListener listener){
		this.firstText = text;
		this.firstListener = listener;
	}
	
	public void setDialogTitle(String title){
		this.title = title;
	}
	
	public void setSecondButton(String text, ButtonListener listener){
		this.secondText = text;
		this.secondListener = listener;
	}
	
	public void setThirdButton(String text, ButtonListener listener){
		this.thirdText = text;
		this.thirdListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hs);
		
		titleView = (TextView) findViewById(R.id.HsDialogTitleTextView);
		messageView = (TextView) findViewById(R.id.HsDialogMessageTextView);
		firstButton = (TextView) findViewById(R.id.HsDialogButton1);
		secondButton = (TextView) findViewById(R.id.HsDialogButton2);
		thirdButton = (TextView) findViewById(R.id.HsDialogButton3);
		listView = (ListView) findViewById(R.id.HsDialogListView);
		
		titleView.setText(this.title);
		
		// An empty message hides the message view with GONE so it takes no space.
		if(!this.message.equals("")){
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(this.message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		
		// A button is shown only when its text is non-empty and its listener is set; with either
		// one missing it stays gone.
		if(!this.firstText.equals("") && this.firstListener != null){
			firstButton.setVisibility(View.VISIBLE);
			firstButton.setText(this.firstText);
			firstButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss runs before the callback, so a listener that opens another dialog
					// does so while this one is already closing.
					HsDialog.this.dismiss();
					firstListener.onClick2();
				}
			});
		} else {
			firstButton.setVisibility(View.GONE);
		}
		
		if(!this.secondText.equals("") && this.secondListener != null){
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setText(this.secondText);
			secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HsDialog.this.dismiss();
					secondListener.onClick2();
				}
			});
		} else {
			secondButton.setVisibility(View.GONE);
		}
		
		if(!this.thirdText.equals("") && this.thirdListener != null){
			thirdButton.setVisibility(View.VISIBLE);
			thirdButton.setText(this.thirdText);
			thirdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HsDialog.this.dismiss();
					thirdListener.onClick2();
				}
			});
		} else {
			thirdButton.setVisibility(View.GONE);
		}
		
		// The list needs both an adapter and an item listener; with either one missing it stays
		// hidden.
		if(this.adapter == null || this.itemListener == null){
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// Here the listener is called before dismiss, the reverse of the order the
					// buttons use.
					itemListener.onItemSelected(parent.getItemAtPosition(position));
					HsDialog.this.dismiss();
				}
			});
			
			listView.setAdapter(this.adapter);
		}
		
		// Runs last because it uses the views bound above, including listView even when the list
		// is hidden.
		applyTheme();
	}

}
