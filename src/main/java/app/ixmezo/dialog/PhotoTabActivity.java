/*
 * Displays the photos linked to one record in a swipeable pager and lets the user mark the photo
 * on screen as the representative one. The TYPE extra picks the source: 0 or missing uses
 * LIST_PHOTO through listListPhotosByLink, and any other value uses PHOTO through
 * listPhotosByLink, with the ID extra as the link id. The field selected mirrors the pager page so
 * the previous and next arrows can wrap around. The save button rewrites the choice column inside
 * one transaction and finishes with RESULT_OK on success, and every exit is made without a
 * transition animation.
 */
package app.ixmezo.dialog;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.model.Item;
import app.ixmezo.util.AppUtils;

import java.util.ArrayList;

public class PhotoTabActivity extends AppCompatActivity {

    private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	
	private TextView saveButton;
	private TextView backButton;
	private View previewView = null;
	private TextView numberTextView = null;
	private View nextView = null;
	
	private ArrayList<Item> photos;
	private DatabaseManager database;
	private MoneyDao repository;
	private int id = 0;
	/**
	 * Index of the page on screen, changed by the arrows and by onPageSelected.
	 */
	private int selected = 0;

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Zero animations make closing instant, the same as the back button and save paths.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_photo);
		
		saveButton = (TextView) findViewById(R.id.PhotoTabPhotoSelectButton);
		backButton = (TextView) findViewById(R.id.PhotoTabPhotoButton1);
		
		previewView = findViewById(R.id.PhotoTabPhotoPreView);
		numberTextView = (TextView) findViewById(R.id.PhotoTabPhotoNumberTextView);
		nextView = findViewById(R.id.PhotoTabPhotoNextView);
		
		viewPager = (ViewPager) findViewById(R.id.PhotoTabViewPager);
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
				overridePendingTransition(0, 0);
			}
		});
		
		previewView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps to the last page; with 3 photos, index 0 goes to 2. The arrows are shown
				// only when there is more than one photo, so size - 1 is at least 1 here.
				if(selected <= 0){
					selected = photos.size() - 1;
				} else {
					selected--;
				}
				
				viewPager.setCurrentItem(selected);
			}
		});
		
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps forward; with 3 photos, index 2 goes to 0.
				if(selected >= photos.size()-1){
					selected = 0;
				} else {
					selected++;
				}
				
				viewPager.setCurrentItem(selected);
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean trnSuccess = true;
				
				try{
					// setTransactionSuccessful is reached only when both updates finish without
					// throwing; on an exception trnSuccess becomes false, and endTransaction still
					// runs in finally.
					database.beginTransaction();
					
					String whereClause = "linkid = ?";
					String[] whereArgs = new String[]{id + ""};
					//모든 사진을 비선택처리
					ContentValues cv = new ContentValues();
					// -1 marks a photo as not chosen and 1 marks it as chosen, so every photo with
					// this link id is cleared before one is set.
					cv.put("choice", -1);
					if(getIntent().getIntExtra("TYPE", 0) == 0){
						database.update("LIST_PHOTO", cv, whereClause, whereArgs);
					} else {
						database.update("PHOTO", cv, whereClause, whereArgs);
					}

					whereClause = "id = ?";
					// Uses the pager's current item rather than selected, so the photo on screen
					// is the one that gets chosen.
					whereArgs = new String[]{photos.get(viewPager.getCurrentItem()).getId() + ""};
					//선택한 사진만 선택처리
					cv.clear();
					cv.put("choice", 1);
					if(getIntent().getIntExtra("TYPE", 0) == 0){
						database.update("LIST_PHOTO", cv, whereClause, whereArgs);
					} else {
						database.update("PHOTO", cv, whereClause, whereArgs);
					}
					
					database.setTransactionSuccessful();
				} catch(Exception ex){
					ex.printStackTrace();
					trnSuccess = false;
				} finally{
					database.endTransaction();
				}
				
				// The activity closes either way, and only success sets RESULT_OK, so after a
				// failure the caller gets the default canceled result.
				if(trnSuccess){
					AppUtils.showToast(PhotoTabActivity.this, "대표사진 선택에 성공하였습니다.");
					setResult(RESULT_OK);
				} else {
					AppUtils.showToast(PhotoTabActivity.this, "대표사진 선택에 실패하였습니다.");
				}
				
				finish();
				
				overridePendingTransition(0, 0);
			}
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// keep the previous/next buttons in step with swipes
				selected = position;
				// The counter reads the total and then the 1-based position; 5 photos on index 2
				// shows "5 - 3".
				numberTextView.setText(photos.size() + " - " + (position+1));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		database = new DatabaseManager(this);
		repository = new MoneyDao(database);
		
		// A missing ID extra gives -1.
		id = getIntent().getIntExtra("ID", -1);
		photos = getIntent().getIntExtra("TYPE", 0) == 0
				? repository.listListPhotosByLink(id)
				: repository.listPhotosByLink(id);
		
		// With one photo or none there is nothing to choose between, so the save button, arrows
		// and counter are hidden.
		if(photos.size() > 1){
			saveButton.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.VISIBLE);
			numberTextView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);
		} else {
			saveButton.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
			numberTextView.setVisibility(View.GONE);
			nextView.setVisibility(View.GONE);
		}

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		String selectPhoto = getIntent().getStringExtra("SELECT_PHOTO");
		int currentPage = 0;
		// The first photo whose label equals SELECT_PHOTO becomes the start page; with no match
		// the pager stays on page 0.
		if(selectPhoto != null && !selectPhoto.equals("")){
			for(int i = 0; i < photos.size(); i++){
				Item item = photos.get(i);
				if(item.getLabel().equals(selectPhoto)){
					currentPage = i;
					break;
				}
			}
			
			viewPager.setCurrentItem(currentPage);
		}
		
		numberTextView.setText(photos.size() + " - " + (currentPage+1));
		
		updateTextSizes();
	}
	
	private void updateTextSizes(){
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 1));
		numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 1));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 1));
	}
	
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			// Only the visible fragment is resumed, and the neighbours the pager keeps stop at
			// started.
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page fragment whenever the adapter
			// reports a change.
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			Item photo = photos.get(position);
			Fragment fragment = new PhotoFragment();
			Bundle args = new Bundle(1);
			// The photo's label is passed to the fragment under the PATH key.
			args.putString("PATH", photo.getLabel());
			fragment.setArguments(args);
			return fragment;
		}
		
	}

}
