/*
 * Runs the settings screen. onCreate binds the layout's rows, gives each row a click handler, then
 * fills in the password state and the version label and applies colours and text sizes. Most rows
 * open a sub-screen with startActivityForResult under its own request code, 0 through 7.
 * onActivityResult turns each code into a result for whoever opened this screen, sometimes adding
 * a flag (rollback, color) and, for code 2, finishing at once. The reset row asks for
 * confirmation, then rebuilds the database schema, clears preferences and private files, re-arms
 * both alarm schedulers and finishes with a reset flag.
 */
package hs.app.ixmezo.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.auto.AutoActivity;
import hs.app.ixmezo.auto.AutoAlarmScheduler;
import hs.app.ixmezo.category.CategoryActivity;
import hs.app.ixmezo.db.SchemaCreator;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.pocket.PocketActivity;
import hs.app.ixmezo.pocket.PocketAlarmScheduler;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.widget.WidgetSettingActivity;

public class SettingActivity extends MainActivity2 {
	private View backView;
	private TextView titleTextView;
	private View passwordView;
	private TextView passwordOnOffTextView;
	/**
	 * textView1 to textView15 are the row labels, all sized at level 2 in applyTheme; backView is
	 * the only row view here without a paired label field.
	 */
	private TextView textView1;
	private View categoryView;
	private TextView textView2;
	private View pocketView;
	private TextView textView3;
	private View autoView;
	private TextView textView4;
	private View balanceView;
	private TextView textView5;
	private View colorView;
	private TextView textView6;
	private View pandaView;
	private TextView textView7;
	private View widgetView;
	private TextView textView8;
	private View startSymbolView;
	private TextView textView9;
	private View dataView;
	private TextView textView10;
	private View excelView;
	private TextView textView11;
	private TextView textView12;
	private TextView textView13;
	private TextView textView14;
	private TextView textView15;
	private View resetView;
	private View fiveStarView;
	private View devView;
	private TextView versionTextView;
	/**
	 * Assigned in showPasswordAndVersion. applyTheme and the reset handler read it, so it stays
	 * null until showPasswordAndVersion has run.
	 */
	private IxmeZoPrefs prefs;
	/**
	 * Secondary labels under the rows, sized at level 4 in applyTheme, the same level as the
	 * version label; none of them gets text set in this class.
	 */
	private TextView subTextView1;
	private TextView subTextView2;
	private TextView subTextView3;
	private TextView subTextView4;
	private TextView subTextView5;
	private TextView subTextView6;
	private TextView subTextView7;
	private TextView subTextView8;
	private TextView subTextView9;
	private TextView subTextView10;
	private TextView subTextView11;
	private TextView subTextView12;
	private TextView subTextView13;
	private TextView subTextView14;

	/**
	 * Tints every image view under the content root with the app colour and paints the title bar
	 * with the top colour; Color.parseColor throws IllegalArgumentException if that stored string
	 * is not a colour it accepts. Text sizes are in SP: level 1 for the title, level 2 for the
	 * password state and row labels, level 4 for the version and sub labels. It needs prefs and
	 * every view field already assigned. It runs from onCreate and again on request code 4, so a
	 * colour change shows without recreating the activity.
	 */
	private void applyTheme() {
		AppUtils.setImageViewsColor((ViewGroup) findViewById(android.R.id.content), prefs.getAppColor());
		findViewById(R.id.settingTitleView).setBackgroundColor(Color.parseColor(prefs.getTopColor()));

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		passwordOnOffTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView9.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView10.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView11.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView12.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView13.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView14.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		textView15.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));

		subTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView10.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView12.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView13.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		subTextView14.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
	}

	/**
	 * Creates the prefs field that applyTheme and the reset handler rely on. An empty stored
	 * password shows OFF; anything else shows ON.
	 */
	private void showPasswordAndVersion() {
		prefs = new IxmeZoPrefs(context);
		String password = prefs.getPassword();
		if(password.equals("")) {
			passwordOnOffTextView.setText("OFF");
		}
		else {
			passwordOnOffTextView.setText("ON");
		}
		
		// The defaults stand if the lookup throws, so the version label is then set to the empty
		// string.
		PackageInfo pi = null;
		String versionName = "";
		
		try {
			// Flags 0 asks only for basic package info, which is enough to read versionName for
			// this app's own package.
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		versionTextView.setText(versionName);
	}
	
	/**
	 * Only RESULT_OK returns are handled; a cancelled sub-screen changes nothing here, so any
	 * result set earlier by this screen stays in place. Request codes map as: 0 password, 1
	 * pocket, 2 data, 3 panda, 4 colour, 5 auto, 6 start symbol, 7 balance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK) {
			String password = "";
			if(requestCode == 0) {
				// Reads the password again from a fresh prefs instance, so the label matches
				// whatever PasswordActivity stored.
				password = new IxmeZoPrefs(context).getPassword();
				if(password.equals("")) {
					passwordOnOffTextView.setText("OFF");
				}
				else {
					passwordOnOffTextView.setText("ON");
				}

				AppUtils.showToast(context, "비밀번호를 ON 했습니다.");
			}
			else if(requestCode == 1) {
				// Codes 1, 3, 5, 6 and 7 all pass the result code on unchanged with no data; this
				// screen stays open, and the caller receives the result once the user leaves.
				setResult(resultCode);
			}
			else if(requestCode == 2) {
				// Code 2 closes this screen at once and hands the caller RESULT_OK with rollback
				// set to true.
				Intent intent = new Intent();
				intent.putExtra("rollback", true);
				setResult(RESULT_OK, intent);
				finish();
			}
			else if(requestCode == 3) {
				setResult(resultCode);
			}
			else if(requestCode == 4) {
				// Re-applies the stored colours and sizes to this screen first. The caller then
				// receives color set to true when this screen closes.
				applyTheme();
				Intent intent = new Intent();
				intent.putExtra("color", true);
				setResult(resultCode, intent);
			}
			else if(requestCode == 5) {
				setResult(resultCode);
			}
			else if(requestCode == 6) {
				setResult(resultCode);
			}
			else if(requestCode == 7) {
				setResult(resultCode);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before every findViewById below, and all lookups must finish
		// before the listeners or applyTheme touch the fields.
		setContentView(R.layout.activity_setting);
		
		backView = findViewById(R.id.settingBackView);
		titleTextView = (TextView) findViewById(R.id.settingTitleTextView);
		passwordView = findViewById(R.id.settingPasswordView);
		passwordOnOffTextView = (TextView) findViewById(R.id.settingPasswordOnOffTextView);
		
		categoryView = findViewById(R.id.settingCategoryView);
		pocketView = findViewById(R.id.settingPocketView);
		autoView = findViewById(R.id.settingAutoView);
		balanceView = findViewById(R.id.settingBalanceView);
		colorView = findViewById(R.id.settingColorView);
		pandaView = findViewById(R.id.settingPandaView);
		widgetView = findViewById(R.id.settingWidgetView);
		startSymbolView = findViewById(R.id.settingStartSymbolView);
		dataView = findViewById(R.id.settingDataView);
		excelView = findViewById(R.id.settingExcelView);
		resetView = findViewById(R.id.settingResetView);
		fiveStarView = findViewById(R.id.settingFiveStarView);
		devView = findViewById(R.id.settingDevView);
		versionTextView = (TextView) findViewById(R.id.settingVersionTextView);
		
		textView1 = (TextView) findViewById(R.id.settingTextView1);
		textView2 = (TextView) findViewById(R.id.settingTextView2);
		textView3 = (TextView) findViewById(R.id.settingTextView3);
		textView4 = (TextView) findViewById(R.id.settingTextView4);
		textView5 = (TextView) findViewById(R.id.settingTextView5);
		textView6 = (TextView) findViewById(R.id.settingTextView6);
		textView7 = (TextView) findViewById(R.id.settingTextView7);
		textView8 = (TextView) findViewById(R.id.settingTextView8);
		textView9 = (TextView) findViewById(R.id.settingTextView9);
		textView10 = (TextView) findViewById(R.id.settingTextView10);
		textView11 = (TextView) findViewById(R.id.settingTextView11);
		textView12 = (TextView) findViewById(R.id.settingTextView12);
		textView13 = (TextView) findViewById(R.id.settingTextView13);
		textView14 = (TextView) findViewById(R.id.settingTextView14);
		textView15 = (TextView) findViewById(R.id.settingTextView15);

		subTextView1 = (TextView) findViewById(R.id.settingSTextView1);
		subTextView2 = (TextView) findViewById(R.id.settingSTextView2);
		subTextView3 = (TextView) findViewById(R.id.settingSTextView3);
		subTextView4 = (TextView) findViewById(R.id.settingSTextView4);
		subTextView5 = (TextView) findViewById(R.id.settingSTextView5);
		subTextView6 = (TextView) findViewById(R.id.settingSTextView6);
		subTextView7 = (TextView) findViewById(R.id.settingSTextView7);
		subTextView8 = (TextView) findViewById(R.id.settingSTextView8);
		subTextView9 = (TextView) findViewById(R.id.settingSTextView9);
		subTextView10 = (TextView) findViewById(R.id.settingSTextView10);
		subTextView11 = (TextView) findViewById(R.id.settingSTextView11);
		subTextView12 = (TextView) findViewById(R.id.settingSTextView12);
		subTextView13 = (TextView) findViewById(R.id.settingSTextView13);
		subTextView14 = (TextView) findViewById(R.id.settingSTextView14);

		// Finishes without calling setResult, so the caller gets whatever result was set last, or
		// Android's default RESULT_CANCELED if none was.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		passwordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses a local prefs instance rather than the field, though both read the same
				// stored password.
				IxmeZoPrefs prefs = new IxmeZoPrefs(context);
				String password = prefs.getPassword();
				// With no password set, the row opens PasswordActivity with PASSWORD_FLAG 0 under
				// request code 0, and the label changes only in onActivityResult. With a password
				// set, a tap clears it immediately with no confirmation.
				if(password.equals("")) {
					Intent intent = new Intent(context, PasswordActivity.class);
					intent.putExtra("PASSWORD_FLAG", 0);
					startActivityForResult(intent, 0);
				}
				else {
					passwordOnOffTextView.setText("OFF");
					prefs.setPassword("");
					AppUtils.showToast(context, "비밀번호를 OFF 했습니다.");
				}
			}
		});

		// Category, widget and excel screens are opened with plain startActivity, so nothing they
		// do reaches onActivityResult.
		categoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CategoryActivity.class);
				startActivity(intent);
			}
		});

		pocketView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PocketActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		autoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AutoActivity.class);
				startActivityForResult(intent, 5);
			}
		});
		
		balanceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BalanceActivity.class);
				startActivityForResult(intent, 7);
			}
		});

		colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ColorActivity.class);
				startActivityForResult(intent, 4);
			}
		});

		pandaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PandaActivity.class);
				startActivityForResult(intent, 3);
			}
		});

		widgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WidgetSettingActivity.class);
				startActivity(intent);
			}
		});
		
		startSymbolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StartSymbolActivity.class);
				startActivityForResult(intent, 6);
			}
		});
		
		dataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DataActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		excelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ExcelActivity.class);
				startActivity(intent);
			}
		});
		
		// Builds a two-button dialog: the close button's listener is empty and only dismisses, and
		// the reset button does the work.
		resetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final HsDialog dialog = new HsDialog(context);
				dialog.setDialogTitle("알림");
				dialog.setMessage(getString(R.string.app_name) + "을 초기화 하시겠습니까?");
				dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
					}
				});
				dialog.setThirdButton("초기화", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
						try {
							// database comes from the superclass. The connection is fetched after
							// reset(context) and the schema is rebuilt on that connection, so the
							// tables are recreated on the post-reset database.
							database.reset(context);
					  		SQLiteDatabase db = database.getDatabase();
					  		
					  		SchemaCreator creator = new SchemaCreator(db);
					  		creator.initialize();
					  		
					  		// Uses the prefs field created in showPasswordAndVersion, not a fresh instance.
					  		prefs.clearAll();
					  		
							// fileList() names the files in the app's private files directory;
							// each one is deleted.
							String[] fileList = fileList();
							for(int i = 0; i < fileList.length; i++) {
								deleteFile(fileList[i]);
							}
					  		
				  			// Alarms are re-armed after the data and prefs are cleared, so the
				  			// pocket scheduler picks its next alarm and the auto scheduler plans
				  			// today from the emptied state.
				  			PocketAlarmScheduler pocketAlarmScheduler = new PocketAlarmScheduler();
				  			pocketAlarmScheduler.scheduleNextAlarm(context);
				  			
				  			AutoAlarmScheduler autoAlarmScheduler = new AutoAlarmScheduler();
				  			autoAlarmScheduler.scheduleToday(context);
				  			
				  			// The caller receives RESULT_OK with reset set to true. If any earlier
				  			// step throws, the exception is only printed, later steps are skipped,
				  			// steps already done stay done, and this screen stays open.
				  			Intent intent = new Intent();
							intent.putExtra("reset", true);
							setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				dialog.show();
			}
		});
		
		fiveStarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxmeZoPrefs prefs = new IxmeZoPrefs(context);
				// Stores 2 through setFiveStar before opening the store page for package
				// hs.app.ixmezo via the market scheme.
				prefs.setFiveStar(2);
				
				Uri uri = Uri.parse("market://details?id=hs.app.ixmezo");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			}
		});
		
		devView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the version lookup from showPasswordAndVersion; if it fails, the subject
				// line just carries empty parentheses.
				PackageInfo pi = null;
				String versionName = "";
				
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionName = pi.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Sends a plain-text email intent to the address in the email string resource,
				// with a subject of the app name followed by the version in parentheses.
				String[] emails = { getString(R.string.email) };
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, emails);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "(" + versionName + ") 문의사항");
				startActivity(intent);
			}
		});
		
	  	// Must run before applyTheme, because this call creates prefs and
	  	// applyTheme dereferences it.
	  	showPasswordAndVersion();
		applyTheme();
	}

}
