/*
 * Lets the user set up eight panda slots, each with an optional photo and a message, plus an
 * optional money amount, and writes them to the "PANDA" table on save. onCreate binds the views
 * and listeners, then loadValues fills the screen from the table through MoneyDao, falling back to
 * IxmeZoPrefs where a row is missing. Slot index i (0 to 7) is the picker and permission request
 * code and maps to photo row type i+1 and message row type (i+1)*10, while type 100 holds the
 * money; the third slot, for example, uses request code 2, photo type 3 and message type 30. The
 * photo1 to photo8 fields carry picked or loaded photos until the save button writes every slot,
 * message and amount and finishes with RESULT_OK. On API 23 and later a slot's picker opens only
 * once the storage permissions are granted, through needsStoragePermission,
 * onRequestPermissionsResult and pickImage.
 */
package hs.app.ixmezo.setting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import hs.app.ixmezo.model.Slot;
import hs.app.ixmezo.model.Triple;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.BitmapUtils;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PandaActivity extends MainActivity2 {
	/**
	 * Photo views, one per slot; showPhoto makes one visible and resetPhotoSlot hides it again.
	 * Tapping one offers removal only while that slot's photo field is set.
	 */
	private ImageView photoImage1;
	private ImageView photoImage2;
	private ImageView photoImage3;
	private ImageView photoImage4;
	private ImageView photoImage5;
	private ImageView photoImage6;
	private ImageView photoImage7;
	private ImageView photoImage8;
	private TextView titleTextView;
	private TextView tipTextView;
    private TextView headingTextView;
    private TextView moneyTextView;
	private TextView saveTextView;

	/**
	 * One progress bar per slot. showPhoto hands it to ImageLoader together with the matching
	 * photo view, and onCreate hides all of them at start.
	 */
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressBar progressBar4;
	private ProgressBar progressBar5;
	private ProgressBar progressBar6;
	private ProgressBar progressBar7;
	private ProgressBar progressBar8;

    /**
     * Default panda pictures, one per slot. Tapping one starts the picker for that slot, and
     * showPhoto and resetPhotoSlot give slot index i the drawable ic_panda0 to ic_panda7 of the
     * same number.
     */
    private ImageView pandaImage1;
	private ImageView pandaImage2;
	private ImageView pandaImage3;
	private ImageView pandaImage4;
	private ImageView pandaImage5;
	private ImageView pandaImage6;
	private ImageView pandaImage7;
	private ImageView pandaImage8;

    /**
     * Message boxes; messageEditN is loaded and saved as row type N*10, so messageEdit3 uses type
     * 30.
     */
    private EditText messageEdit1;
	private EditText messageEdit2;
	private EditText messageEdit3;
	private EditText messageEdit4;
	private EditText messageEdit5;
	private EditText messageEdit6;
	private EditText messageEdit7;
	private EditText messageEdit8;

	/**
	 * Read for the top bar colour and for fallback values when the table has no row of a type; it
	 * must be set before loadValues and applyStyles run.
	 */
	private IxmeZoPrefs settingStore;

	/**
	 * Reads rows of the "PANDA" table by type, over the same database that savePhoto and saveEntry
	 * write to directly.
	 */
	private MoneyDao pandaRepository;
	private ImageLoader imageLoader;

	/**
	 * 0 when no amount is kept and the money row is saved as an empty string, 1 when the shown
	 * amount is saved. It is set only by selectMode.
	 */
	private int selectedMode;
	private View backView;
	private View inView;
	private View outView;
    private RadioButton inRadioButton;
	private RadioButton outRadioButton;
    private View moneyView;

	/**
	 * The photo of each slot, or null when it has none. A label is either a bare file name in
	 * private storage, as loaded from the table, or a path from the picker; savePhoto accepts
	 * both. A null field makes the save delete that slot's row.
	 */
	private Slot photo1;
	private Slot photo2;
	private Slot photo3;
	private Slot photo4;
	private Slot photo5;
	private Slot photo6;
	private Slot photo7;
	private Slot photo8;

	/**
	 * Replaces the row of one photo type with the given photo and first copies a picked file into
	 * private storage when needed. The type ends with no row when photo is null or when its label
	 * names no existing file in either place.
	 */
	private void savePhoto(int type, final Slot photo) {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			database.beginTransaction();

			// Deleting first means this method leaves at most one row of the type. Because it runs
			// inside the transaction, an exception later skips setTransactionSuccessful before
			// endTransaction runs.
			database.delete("PANDA", "type = ?", new String[] { "" + type });

			ContentValues values = new ContentValues();

			// A null photo means the slot was cleared or never set, so only the delete above takes
			// effect.
			if (photo != null) {

				// A label loaded from the table is the bare name of a copy already in private
				// storage. It is stored again unchanged, with no second copy.
				File file = new File(getFilesDir(), photo.getLabel());
				if (file.exists()) {
					values.clear();
					values.put("type", type);
					values.put("uripath", photo.getLabel());

					database.insert("PANDA", values);
				}
				else {
					// Otherwise the label is taken as a path picked from the gallery. The file is
					// copied into private storage under its own name after the type, and only that
					// name is stored in "uripath", never the outside path.
					file = new File(photo.getLabel());
					if (file.exists()) {
						// For example, type 3 with a picked file named a.jpg gives the stored name
						// "3_a.jpg".
						String name = type + "_" + file.getName();

						in = new FileInputStream(file.getAbsoluteFile());
						// The copy's name starts with the slot's type, so pictures picked for two
						// slots never share one stored copy even when their file names match.
						out = openFileOutput(name, Context.MODE_PRIVATE);

						// Copies in 1024-byte chunks. read returns -1 at the end of the file, and
						// len limits each write to the bytes actually read.
						byte[] buf = new byte[1024];
						int len = -1;

						while ((len = in.read(buf)) != -1)
							out.write(buf, 0, len);

						out.flush();

						values.clear();
						values.put("type", type);
						values.put("uripath", name);

						database.insert("PANDA", values);
					}
				}
			}

			// Reached only when every step above ran without an exception.
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			// Errors are only logged, so the caller cannot tell whether the slot was saved.
			e.printStackTrace();
		}
		finally {
			// Both streams are closed before the transaction ends. The null checks cover a failure
			// before either stream was opened.
			try {
				if (out != null)
					out.close();

				if (in != null)
					in.close();

				database.endTransaction();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the row of a money or message type with one value. Types above 99 (only 100 here)
	 * fill the "money" column and the rest, 10 to 80, fill "message". An empty label still gets a
	 * row, so a later load reads the empty string instead of the preference fallback.
	 */
	private void saveEntry(int type, final String label) {
		try {
			database.beginTransaction();

			database.delete("PANDA", "type = ?", new String[] { "" + type });

			ContentValues values = new ContentValues();

			values.put("type", type);

			// For example, type 100 puts the label in "money" and type 30 puts it in "message".
			// loadValues reads the first back through getThird, and loadValue reads the second
			// through getSecond.
			if (type > 99)
				values.put("money", label);
			else
				values.put("message", label);

			database.insert("PANDA", values);

			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			database.endTransaction();
		}
	}

	/**
	 * Runs with the result of a permission request made for the slot with this code. When results
	 * count as all granted, it opens the gallery picker with code as the request code, so
	 * onActivityResult routes the image to the same slot.
	 */
	private void pickImage(int code, int[] results) {
		if (AppUtils.allGranted(results)) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, code);
		}
		else
			AppUtils.showToast(this, "권한이 없어서 팬더상태를 사진으로 변경할 수 없습니다.");
	}

	/**
	 * Returns the stored value of one row type from the first row MoneyDao lists for it. Types 1
	 * to 8 give a photo label through getFirst and types 10 to 80 give a message through
	 * getSecond. Without a row, types 1 to 4 and every message type fall back to IxmeZoPrefs,
	 * types 5 to 8 give "", and any other type gives "" as well.
	 */
	private String loadValue(int type) {
		String value = "";
		ArrayList<Triple> pandas = null;

		if (type == 1) {
			pandas = pandaRepository.listPandasByType(1);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
			else
				value = settingStore.getPandaPhoto1();
		}
		else if (type == 2) {
			pandas = pandaRepository.listPandasByType(2);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
			else
				value = settingStore.getPandaPhoto2();
		}
		else if (type == 3) {
			pandas = pandaRepository.listPandasByType(3);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
			else
				value = settingStore.getPandaPhoto3();
		}
		else if (type == 4) {
			pandas = pandaRepository.listPandasByType(4);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
			else
				value = settingStore.getPandaPhoto4();
		}
		else if (type == 5) {
			// Types 5 to 8 have no preference fallback, so a missing row leaves the value empty
			// and the slot shows its default picture.
			pandas = pandaRepository.listPandasByType(5);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
		}
		else if (type == 6) {
			pandas = pandaRepository.listPandasByType(6);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
		}
		else if (type == 7) {
			pandas = pandaRepository.listPandasByType(7);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
		}
		else if (type == 8) {
			pandas = pandaRepository.listPandasByType(8);
			if (pandas.size() > 0)
				value = pandas.get(0).getFirst();
		}
		else if (type == 10) {
			// Message type N*10 falls back to preference message N; for example, type 30 falls
			// back to getPandaMessage(3).
			pandas = pandaRepository.listPandasByType(10);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(1);
		}
		else if (type == 20) {
			pandas = pandaRepository.listPandasByType(20);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(2);
		}
		else if (type == 30) {
			pandas = pandaRepository.listPandasByType(30);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(3);
		}
		else if (type == 40) {
			pandas = pandaRepository.listPandasByType(40);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(4);
		}
		else if (type == 50) {
			pandas = pandaRepository.listPandasByType(50);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(5);
		}
		else if (type == 60) {
			pandas = pandaRepository.listPandasByType(60);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(6);
		}
		else if (type == 70) {
			pandas = pandaRepository.listPandasByType(70);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(7);
		}
		else if (type == 80) {
			pandas = pandaRepository.listPandasByType(80);
			if (pandas.size() > 0)
				value = pandas.get(0).getSecond();
			else
				value = settingStore.getPandaMessage(8);
		}

		return value;
	}

	/**
	 * Shows a photo in slot index type (0 to 7) and stores it in that slot's photo field, so the
	 * next save writes it; any other value changes nothing. path may be a stored name or a picker
	 * path and goes to ImageLoader unchanged. An exception is logged and leaves the slot as far as
	 * it got.
	 */
	private void showPhoto(int type, String path) {
		try {
			if (type == 0) {
				pandaImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda0));
				photoImage1.setVisibility(View.VISIBLE);

				// A new Slot replaces any earlier one, so picking twice keeps only the latest
				// path.
				photo1 = new Slot();
				photo1.setLabel(path);

				imageLoader.load(context, photo1.getLabel(), photoImage1, progressBar1, true, 3);
			}
			else if (type == 1) {
				pandaImage2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda1));
				photoImage2.setVisibility(View.VISIBLE);

				photo2 = new Slot();
				photo2.setLabel(path);

				imageLoader.load(context, photo2.getLabel(), photoImage2, progressBar2, true, 3);
			}
			else if (type == 2) {
				pandaImage3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda2));
				photoImage3.setVisibility(View.VISIBLE);

				photo3 = new Slot();
				photo3.setLabel(path);

				imageLoader.load(context, photo3.getLabel(), photoImage3, progressBar3, true, 3);
			}
			else if (type == 3) {
				pandaImage4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda3));
				photoImage4.setVisibility(View.VISIBLE);

				photo4 = new Slot();
				photo4.setLabel(path);

				imageLoader.load(context, photo4.getLabel(), photoImage4, progressBar4, true, 3);
			}
			else if (type == 4) {
				pandaImage5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda4));
				photoImage5.setVisibility(View.VISIBLE);

				photo5 = new Slot();
				photo5.setLabel(path);
				imageLoader.load(context, photo5.getLabel(), photoImage5, progressBar5, true, 3);
			}
			else if (type == 5) {
				pandaImage6.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda5));
				photoImage6.setVisibility(View.VISIBLE);

				photo6 = new Slot();
				photo6.setLabel(path);
				imageLoader.load(context, photo6.getLabel(), photoImage6, progressBar6, true, 3);
			}
			else if (type == 6) {
				pandaImage7.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda6));
				photoImage7.setVisibility(View.VISIBLE);

				photo7 = new Slot();
				photo7.setLabel(path);
				imageLoader.load(context, photo7.getLabel(), photoImage7, progressBar7, true, 3);
			}
			else if (type == 7) {
				pandaImage8.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda7));
				photoImage8.setVisibility(View.VISIBLE);

				photo8 = new Slot();
				photo8.setLabel(path);
				imageLoader.load(context, photo8.getLabel(), photoImage8, progressBar8, true, 3);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the picker for slot index must not open yet because a storage permission
	 * is missing, after showing a dialog. Returns false on API levels below 23 or when nothing is
	 * denied, and the caller then opens the picker itself.
	 */
	private boolean needsStoragePermission(final int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			IxmeZoPrefs prefs = new IxmeZoPrefs(context);

			// denied holds those of the two storage permissions that are not yet granted.
			String[] denied = AppUtils.filterDeniedPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (denied.length > 0) {
				// getDataPermission stays 0 until the user first confirms this explanation. The
				// flag is needed because shouldShowRequestPermissionRationale is also false before
				// the first request, which would otherwise look like a permanent denial.
				if (prefs.getDataPermission() == 0) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("팬더상태를 사진으로 설정하기 위해서는 저장공간 관련 권한이 필요합니다.");
					dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							IxmeZoPrefs prefs = new IxmeZoPrefs(context);

							// Storing 1 sends later taps to the branch below, which checks the
							// rationale state. index goes along with the request, and
							// onRequestPermissionsResult maps request codes 0 to 7 back to the
							// same slot's picker.
							prefs.setDataPermission(1);

							AppUtils.checkAndRequestPermissions(PandaActivity.this, index, denied);
						}
					});

					dialog.show();
				}
				else {
					// A permission without rationale was denied for good; only the settings screen helps then.
					boolean deniedForever = false;
					// One such permission is enough to choose the settings dialog, even if the
					// other one could still be requested.
					for (String item : denied) {
						if (!ActivityCompat.shouldShowRequestPermissionRationale(PandaActivity.this, item))
							deniedForever = true;
					}

					if (deniedForever) {
						showStoragePermissionDialog();
					}
					else {
						HsDialog dialog = new HsDialog(context);

						dialog.setDialogTitle("알림");
						dialog.setMessage("팬더상태를 사진으로 설정하기 위해서는 저장공간 관련 권한이 필요합니다.");
						dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
							@Override
							public void onClick2() {
								IxmeZoPrefs prefs = new IxmeZoPrefs(PandaActivity.this);

								prefs.setDataPermission(1);

								AppUtils.checkAndRequestPermissions(PandaActivity.this, index, denied);
							}
						});

						dialog.show();
					}

					// Every outcome in this branch keeps the picker closed for now; it opens
					// later, if at all, through pickImage.
					return true;
				}

				return true;
			}
		}

		// Runtime permission requests exist only from API 23, so older devices always reach this
		// point.
		return false;
	}

	/**
	 * Returns slot index (0 to 7) to its default panda picture and hides its photo view. The photo
	 * field is left as it is, so each caller decides whether the photo is kept or dropped.
	 */
	private void resetPhotoSlot(int index) {
		if (index == 0) {
			pandaImage1.setVisibility(View.VISIBLE);
			photoImage1.setVisibility(View.GONE);

			pandaImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda0));
		}
		else if (index == 1) {
			pandaImage2.setVisibility(View.VISIBLE);
			photoImage2.setVisibility(View.GONE);

			pandaImage2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda1));
		}
		else if (index == 2) {
			pandaImage3.setVisibility(View.VISIBLE);
			photoImage3.setVisibility(View.GONE);

			pandaImage3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda2));
		}
		else if (index == 3) {
			pandaImage4.setVisibility(View.VISIBLE);
			photoImage4.setVisibility(View.GONE);

			pandaImage4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda3));
		}
		else if (index == 4) {
			pandaImage5.setVisibility(View.VISIBLE);
			photoImage5.setVisibility(View.GONE);

			pandaImage5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda4));
		}
		else if (index == 5) {
			pandaImage6.setVisibility(View.VISIBLE);
			photoImage6.setVisibility(View.GONE);

			pandaImage6.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda5));
		}
		else if (index == 6) {
			pandaImage7.setVisibility(View.VISIBLE);
			photoImage7.setVisibility(View.GONE);

			pandaImage7.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda6));
		}
		else if (index == 7) {
			pandaImage8.setVisibility(View.VISIBLE);
			photoImage8.setVisibility(View.GONE);

			pandaImage8.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda7));
		}
	}

	/**
	 * Shows the slot's default picture but keeps its stored photo, if any, so that a save writes it
	 * back instead of deleting it.
	 */
	private Slot keepPhoto(int index, String path) {
		resetPhotoSlot(index);
		if (path.equals(""))
			return null;

		Slot photo = new Slot();
		photo.setLabel(path);
		return photo;
	}

	/**
	 * Index 0 hides the money field and sets selectedMode to 0; any other index shows it and sets
	 * selectedMode to 1, which makes the save keep the amount. The amount text is not touched, so
	 * switching back shows the earlier value.
	 */
	private void selectMode(int index) {
		if (index == 0) {
			moneyView.setVisibility(View.GONE);
			inRadioButton.setChecked(true);
			outRadioButton.setChecked(false);

			selectedMode = 0;
		}
		else {
			moneyView.setVisibility(View.VISIBLE);
			inRadioButton.setChecked(false);
			outRadioButton.setChecked(true);

			selectedMode = 1;
		}
	}

	/**
	 * Applies the top bar colour from preferences, the shared button backgrounds and the text
	 * sizes. getTextSizeForLevel gets level 1 for the title, 2 for the radio buttons, heading,
	 * amount and save button, 3 for the tip and 4 for the message boxes.
	 */
	private void applyStyles() {
		View titleView = findViewById(R.id.pandaTitleView);

		titleView.setBackgroundColor(Color.parseColor(settingStore.getTopColor()));

		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pandaTipTextView));
		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pandaSaveTextView));

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		moneyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

		messageEdit1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		messageEdit8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
	}

	/**
	 * Fills the screen from stored values in this order: money mode and amount, the eight photo
	 * slots, then the eight messages. It reads pandaRepository and settingStore, so onCreate calls
	 * it only after creating them.
	 */
	private void loadValues() {
		String money = "";

		// The amount comes from the third field of the first type 100 row, or from preferences
		// when no such row exists.
		ArrayList<Triple> pandas = pandaRepository.listPandasByType(100);
		if (pandas.size() > 0)
			money = pandas.get(0).getThird();
		else
			money = settingStore.getPandaMoney();

		// An empty amount means none is kept, as after saving in mode 0. The field still shows the
		// formatted form of 0, so the number pad starts from 0.
		if (money.equals("")) {
			selectMode(0);

			moneyTextView.setText(AppUtils.formatCurrency(context, "0"));
		}
		else {
			selectMode(1);

			moneyTextView.setText(AppUtils.formatCurrency(context, money));
		}

		// Checked once here, and every slot below uses the same result.
		String[] denied = AppUtils.filterDeniedPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

		// While either storage permission is denied, every slot shows its default panda picture
		// even if a photo path is stored. Those photo fields still keep the stored path.
		if (loadValue(1).equals("") || denied.length > 0)
			photo1 = keepPhoto(0, loadValue(1));
		else
			showPhoto(0, loadValue(1));

		if (loadValue(2).equals("") || denied.length > 0)
			photo2 = keepPhoto(1, loadValue(2));
		else
			showPhoto(1, loadValue(2));

		if (loadValue(3).equals("") || denied.length > 0)
			photo3 = keepPhoto(2, loadValue(3));
		else
			showPhoto(2, loadValue(3));

		if (loadValue(4).equals("") || denied.length > 0)
			photo4 = keepPhoto(3, loadValue(4));
		else
			showPhoto(3, loadValue(4));

		if (loadValue(5).equals("") || denied.length > 0)
			photo5 = keepPhoto(4, loadValue(5));
		else
			showPhoto(4, loadValue(5));

		if (loadValue(6).equals("") || denied.length > 0)
			photo6 = keepPhoto(5, loadValue(6));
		else
			showPhoto(5, loadValue(6));

		if (loadValue(7).equals("") || denied.length > 0)
			photo7 = keepPhoto(6, loadValue(7));
		else
			showPhoto(6, loadValue(7));

		if (loadValue(8).equals("") || denied.length > 0)
			photo8 = keepPhoto(7, loadValue(8));
		else
			showPhoto(7, loadValue(8));

		// Each box gets its row value or its preference fallback, as loadValue decides.
		messageEdit1.setText(loadValue(10));
		messageEdit2.setText(loadValue(20));
		messageEdit3.setText(loadValue(30));
		messageEdit4.setText(loadValue(40));
		messageEdit5.setText(loadValue(50));
		messageEdit6.setText(loadValue(60));
		messageEdit7.setText(loadValue(70));
		messageEdit8.setText(loadValue(80));
	}

	/**
	 * Asks the user to allow the storage permission in the system settings. Both buttons finish
	 * the activity without saving, so unsaved changes on this screen are lost.
	 */
	private void showStoragePermissionDialog() {
		HsDialog dialog = new HsDialog(context);

		dialog.setDialogTitle("알림");
		dialog.setMessage("팬더상태를 사진으로 설정하기 위해서는 저장공간 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간 권한을 허용으로 변경해주세요.");
		dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
			@Override
			public void onClick2() {
				finish();
			}
		});

		dialog.setThirdButton("설정", new HsDialog.ButtonListener() {
			@Override
			public void onClick2() {
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
							setData(Uri.parse("package:" + getPackageName()));

					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					e.printStackTrace();

					// Falls back to the general application list when the app details screen
					// cannot be opened.
					Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

					startActivity(intent);
				}

				// The activity finishes after settings are launched, so opening the screen again
				// runs onCreate and loadValues with the new permission state.
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Receives the gallery pick. requestCode is the slot index 0 to 7 passed to
	 * startActivityForResult by the panda image listeners or pickImage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick returns here before data is read, so a slot keeps its
		// previous picture.
		if (resultCode != RESULT_OK)
			return;

		Uri image = data.getData();
		// The content URI becomes a file path, which savePhoto later opens with new File and
		// copies.
		String path = BitmapUtils.getPathFromUri(context, image);

		// Only the screen and the photo field change here; nothing is written until the save
		// button is pressed.
		showPhoto(requestCode, path);
	}

	/**
	 * Binds every view, wires the listeners, creates the preference store, DAO and image loader,
	 * and then loads values before styling. The listeners can refer to settingStore and
	 * pandaRepository before these are created, because click callbacks arrive only after onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panda);

		backView = findViewById(R.id.pandaBackView);
		titleTextView = (TextView)findViewById(R.id.pandaTitleTextView);
		tipTextView = (TextView)findViewById(R.id.pandaTipTextView);

        inView = findViewById(R.id.pandaInView);
        outView = findViewById(R.id.pandaOutView);
        inRadioButton = (RadioButton)findViewById(R.id.pandaInRadioButton);
        outRadioButton = (RadioButton)findViewById(R.id.pandaOutRadioButton);

        moneyView = findViewById(R.id.pandaMoneyView);

		moneyTextView = (TextView)findViewById(R.id.pandaMoneyTextView);

        pandaImage1 = (ImageView)findViewById(R.id.panda1ImageView);
		pandaImage2 = (ImageView)findViewById(R.id.panda2ImageView);
		pandaImage3 = (ImageView)findViewById(R.id.panda3ImageView);
		pandaImage4 = (ImageView)findViewById(R.id.panda4ImageView);
		pandaImage5 = (ImageView)findViewById(R.id.panda5ImageView);
		pandaImage6 = (ImageView)findViewById(R.id.panda6ImageView);
		pandaImage7 = (ImageView)findViewById(R.id.panda7ImageView);
		pandaImage8 = (ImageView)findViewById(R.id.panda8ImageView);

		photoImage1 = (ImageView)findViewById(R.id.panda1PhotoImageView);
		photoImage2 = (ImageView)findViewById(R.id.panda2PhotoImageView);
		photoImage3 = (ImageView)findViewById(R.id.panda3PhotoImageView);
		photoImage4 = (ImageView)findViewById(R.id.panda4PhotoImageView);
		photoImage5 = (ImageView)findViewById(R.id.panda5PhotoImageView);
		photoImage6 = (ImageView)findViewById(R.id.panda6PhotoImageView);
		photoImage7 = (ImageView)findViewById(R.id.panda7PhotoImageView);
		photoImage8 = (ImageView)findViewById(R.id.panda8PhotoImageView);

		progressBar1 = (ProgressBar)findViewById(R.id.panda1ProgressBar);
		progressBar2 = (ProgressBar)findViewById(R.id.panda2ProgressBar);
		progressBar3 = (ProgressBar)findViewById(R.id.panda3ProgressBar);
		progressBar4 = (ProgressBar)findViewById(R.id.panda4ProgressBar);
		progressBar5 = (ProgressBar)findViewById(R.id.panda5ProgressBar);
		progressBar6 = (ProgressBar)findViewById(R.id.panda6ProgressBar);
		progressBar7 = (ProgressBar)findViewById(R.id.panda7ProgressBar);
		progressBar8 = (ProgressBar)findViewById(R.id.panda8ProgressBar);

        messageEdit1 = (EditText)findViewById(R.id.pandaMessageEditText1);
		messageEdit2 = (EditText)findViewById(R.id.pandaMessageEditText2);
		messageEdit3 = (EditText)findViewById(R.id.pandaMessageEditText3);
		messageEdit4 = (EditText)findViewById(R.id.pandaMessageEditText4);
		messageEdit5 = (EditText)findViewById(R.id.pandaMessageEditText5);
		messageEdit6 = (EditText)findViewById(R.id.pandaMessageEditText6);
		messageEdit7 = (EditText)findViewById(R.id.pandaMessageEditText7);
		messageEdit8 = (EditText)findViewById(R.id.pandaMessageEditText8);

        saveTextView = (TextView)findViewById(R.id.pandaSaveTextView);

        headingTextView = (TextView)findViewById(R.id.pandaTextView1);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 19);

                startActivity(intent);
            }
        });

		inView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMode(0);
			}
		});

		outView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMode(1);
			}
		});

		// Edits the amount on a number pad that starts from the shown text with formatting
		// stripped, and shows the result formatted again.
		moneyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
					@Override
					public void onResult(String result) {
						moneyTextView.setText(AppUtils.formatCurrency(context, result));
					}
				}, AppUtils.stripFormatting(context, moneyTextView.getText().toString()));

				dialog.show();
			}
		});

        // Opens the gallery for slot 0 at once when nothing is missing. Otherwise
        // needsStoragePermission has shown a dialog, and the picker opens later through
        // onRequestPermissionsResult and pickImage with the same code 0.
        pandaImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needsStoragePermission(0))
                    return;

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Request code 0 returns to onActivityResult as the slot index.
                startActivityForResult(intent, 0);
            }
        });

		// The other seven panda images follow the same pattern, each with its own index as the
		// permission and picker request code.
		pandaImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(1))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 1);
			}
		});

		pandaImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(2))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 2);
			}
		});

		pandaImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(3))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 3);
			}
		});

		pandaImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needsStoragePermission(4))
                    return;

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, 4);
            }
        });

		pandaImage6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(5))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 5);
			}
		});

		pandaImage7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(6))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 6);
			}
		});

		pandaImage8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needsStoragePermission(7))
					return;

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 7);
			}
		});

		// Removal is offered only while photo1 is set. Afterwards photo1 is null, so the next save
		// deletes the slot's row; leaving without saving keeps the stored photo.
		photoImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (photo1 != null) {
                    HsDialog dialog = new HsDialog(context);

                    dialog.setDialogTitle("알림");
                    dialog.setMessage("사진을 제거 하시겠습니까?");
                    dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
							// 아무것도 하지 않음.
                        }
                    });
                    dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            // Clearing the bitmap, the field and the view state together keeps the
                            // screen and the next save in step.
                            photoImage1.setImageBitmap(null);
                            photo1 = null;

                            resetPhotoSlot(0);
                        }
                    });

                    dialog.show();
                }
			}
		});

		// The other seven photo views repeat this, each with its own photo field and slot index.
		photoImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo2 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage2.setImageBitmap(null);
							photo2 = null;

							resetPhotoSlot(1);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo3 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage3.setImageBitmap(null);
							photo3 = null;

							resetPhotoSlot(2);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo4 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage4.setImageBitmap(null);
							photo4 = null;

							resetPhotoSlot(3);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo5 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage5.setImageBitmap(null);
							photo5 = null;

							resetPhotoSlot(4);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo6 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage6.setImageBitmap(null);
							photo6 = null;

							resetPhotoSlot(5);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo7 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage7.setImageBitmap(null);
							photo7 = null;

							resetPhotoSlot(6);
						}
					});

					dialog.show();
				}
			}
		});

		photoImage8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo8 != null) {
					HsDialog dialog = new HsDialog(context);

					dialog.setDialogTitle("알림");
					dialog.setMessage("사진을 제거 하시겠습니까?");
					dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							// 아무것도 하지 않음.
						}
					});
					dialog.setThirdButton("제거", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							photoImage8.setImageBitmap(null);
							photo8 = null;

							resetPhotoSlot(7);
						}
					});

					dialog.show();
				}
			}
		});

		// Writes the money, the eight photo slots and the eight messages, each in its own
		// transaction, so a failure in one does not undo the others.
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 saves an empty amount, which loadValues reads back as mode 0. Mode 1
				// saves the shown text with its formatting stripped, which is the same form the
				// number pad receives.
				saveEntry(100, selectedMode == 0 ? "" : AppUtils.stripFormatting(context, moneyTextView.getText().toString()));

				// Photo types 1 to 8 belong to slot indices 0 to 7, and a null field deletes that
				// type's row.
				savePhoto(1, photo1);
				savePhoto(2, photo2);
				savePhoto(3, photo3);
				savePhoto(4, photo4);
				savePhoto(5, photo5);
				savePhoto(6, photo6);
				savePhoto(7, photo7);
				savePhoto(8, photo8);

				saveEntry(10, messageEdit1.getText().toString());
				saveEntry(20, messageEdit2.getText().toString());
				saveEntry(30, messageEdit3.getText().toString());
				saveEntry(40, messageEdit4.getText().toString());
				saveEntry(50, messageEdit5.getText().toString());
				saveEntry(60, messageEdit6.getText().toString());
				saveEntry(70, messageEdit7.getText().toString());
				saveEntry(80, messageEdit8.getText().toString());

				// The toast and RESULT_OK follow in every case, because savePhoto and saveEntry
				// catch and log their own exceptions.
				AppUtils.showToast(context, "상태 저장에 성공하였습니다.");

				setResult(RESULT_OK);

				finish();
			}
		});

		// Created only here, after the listeners above but before loadValues and applyStyles,
		// which both read them.
		settingStore = new IxmeZoPrefs(context);
		pandaRepository = new MoneyDao(database);
		imageLoader = new ImageLoader();

		progressBar1.setVisibility(View.GONE);
		progressBar2.setVisibility(View.GONE);
		progressBar3.setVisibility(View.GONE);
		progressBar4.setVisibility(View.GONE);
		progressBar5.setVisibility(View.GONE);
		progressBar6.setVisibility(View.GONE);
		progressBar7.setVisibility(View.GONE);
		progressBar8.setVisibility(View.GONE);

		// setClipToOutline exists only from API 21, so older devices show the photos without
		// clipping to the view outline.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			photoImage1.setClipToOutline(true);
			photoImage2.setClipToOutline(true);
			photoImage3.setClipToOutline(true);
			photoImage4.setClipToOutline(true);
			photoImage5.setClipToOutline(true);
			photoImage6.setClipToOutline(true);
			photoImage7.setClipToOutline(true);
			photoImage8.setClipToOutline(true);
		}

		// Loads the stored values into the views, then styles them; both calls need the objects
		// created above.
		loadValues();
		applyStyles();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Called after super.onDestroy so loads started by showPhoto are cancelled along with the
		// activity.
		imageLoader.cancelAll();
	}

	/**
	 * Request codes 0 to 7 are the slot indices passed on by needsStoragePermission, and each one
	 * reopens that slot's picker through pickImage. Any other code is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The switch only narrows requestCode to 0 to 7; each case passes the same value on
		// unchanged.
		switch (requestCode) {
			case 0:
				pickImage(0, grantResults);
				break;

			case 1:
				pickImage(1, grantResults);
				break;

			case 2:
				pickImage(2, grantResults);
				break;

			case 3:
				pickImage(3, grantResults);
				break;

			case 4:
				pickImage(4, grantResults);
				break;

			case 5:
				pickImage(5, grantResults);
				break;

			case 6:
				pickImage(6, grantResults);
				break;

			case 7:
				pickImage(7, grantResults);
				break;
		}
	}
}
