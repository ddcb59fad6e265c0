/*
 * Exports all stored entries to an .xls workbook with one sheet per month, lists the exported
 * files, and lets the user delete or e-mail a chosen one. onCreate wires the views, builds the row
 * popup, loads the file list and, on Android M and later, walks the user through the storage and
 * accounts permissions. A list click stores the row's file in selectedFile and opens the popup;
 * the popup's delete and e-mail actions both act on that field. The save button runs
 * writeExcelFile synchronously, and showExportResult turns its numeric result into a toast or a
 * dialog, reloading the list after a successful write.
 */
package hs.app.ixmezo.setting;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExcelActivity extends MainActivity2 {

	private View backView;
	private TextView titleView;
	private TextView tipView;
	private ListView fileList;
	private TextView saveView;
	private TextView hintView;
	/**
	 * Built once in onCreate and reused for every row click, so its actions always read the
	 * current selectedFile rather than a captured file.
	 */
	private PopupWindow popup;

	private MoneyDao store;
	private IxmeZoPrefs prefs;
	/**
	 * Path below external storage that holds exported files. It is set in onCreate to the app name
	 * plus a fixed sub-folder and shared by writeExcelFile and loadExcelFiles, so both look in the
	 * same place.
	 */
	private String subFolder = "";

	/**
	 * Scratch result of the two folder listings in loadExcelFiles; each listing overwrites it
	 * before its contents are copied into the adapter list.
	 */
	private File[] files;
	/**
	 * Set by the list's item click before the popup opens; the delete and e-mail actions read it,
	 * so it stays null until a row has been tapped.
	 */
	private File selectedFile;

	/**
	 * Row view for the file list, inflated from item_one with this layout as the parent so the
	 * inflated children attach directly to it.
	 */
	private class ItemView extends LinearLayout {

		private TextView label;

		public ItemView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.item_one, this, true);

			label = (TextView) findViewById(R.id.itemOneTextView);
		}

		public TextView getLabel() {

			return label;
		}

		public void setLabel(String label) {
			this.label.setText(label);
		}
	}

	/**
	 * Shows each File by its name only; the full path stays in the item and is recovered by
	 * getItemAtPosition in the click listener.
	 */
	private class FileAdapter extends ArrayAdapter<File> {

		public FileAdapter(Context context, int textViewResourceId,
				List<File> objects) {

			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemView view;
			// Recycled rows are cast back to ItemView, which holds only because this adapter
			// creates every row it hands out.
			if (convertView == null) {
				view = new ItemView(context);
			} else {
				view = (ItemView) convertView;
			}

			// Text size is reapplied on every bind, so a recycled row also picks up the current
			// size level.
			view.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					AppUtils.getTextSizeForLevel(context, 2));

			view.setLabel(getItem(position).getName());

			return view;
		}
	}

	/**
	 * Content of the row popup, with a delete action and an e-mail action; the second view keeps
	 * its layout id but is relabelled as e-mail.
	 */
	private class PopupMenuView extends LinearLayout {

		private TextView deleteView;
		private TextView rollbackView;

		public PopupMenuView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.popup_data, this, true);

			deleteView = (TextView) findViewById(R.id.popupDeleteTextView);
			rollbackView = (TextView) findViewById(R.id.popupRollbackTextView);

			deleteView.setText("삭제");
			rollbackView.setText("이메일");

			deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					AppUtils.getTextSizeForLevel(context, 3));
			rollbackView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					AppUtils.getTextSizeForLevel(context, 3));

			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The popup is closed first so it does not stay over the confirmation dialog.
					popup.dismiss();

					HsDialog dialog = new HsDialog(getContext());

					dialog.setDialogTitle("알림");
					dialog.setMessage("삭제 하시겠습니까?");
					dialog.setSecondButton("취소",
							new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
						}
					});
					dialog.setThirdButton("삭제",
							new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {

							// On success the list is rebuilt from disk so the deleted file
							// disappears; a null selectedFile takes the failure branch through
							// deleteFile.
							if (deleteFile(selectedFile)) {
								AppUtils.showToast(getContext(),
										"삭제에 성공하였습니다.");
								loadExcelFiles();
							} else {
								AppUtils.showToast(getContext(),
										"삭제에 실패하였습니다. 개발자에게 문의해주세요.");
							}
						}
					});
					dialog.show();
				}
			});

			rollbackView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					popup.dismiss();

					// Every device account name is offered as a possible recipient, so the chosen
					// name becomes the single entry of EXTRA_EMAIL.
					ArrayList<String> accountEmails = new ArrayList<String>();
					AccountManager am = AccountManager.get(context);
					Account[] accounts = am.getAccounts();

					if (accounts != null && accounts.length > 0) {
						for (int i = 0; i < accounts.length; i++) {
							accountEmails.add(accounts[i].name);
						}

						HsDialog dialog = new HsDialog(context);

						dialog.setDialogTitle("구글 아이디");
						dialog.setAdapter(
								new TextItemAdapter(context,
										R.layout.item_one, accountEmails),
								new HsDialog.ItemSelectListener() {
							@Override
							public void onItemSelected(Object item) {

								try {
									String[] tos = { (String) item };

									Intent intent = new Intent(
											Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_EMAIL,
											tos);
									intent.setType("text/plain");
									intent.putExtra(
											Intent.EXTRA_SUBJECT,
											getString(R.string.app_name));
									intent.putExtra(
											Intent.EXTRA_TEXT,
											getString(R.string.app_name)
											+ " 엑셀파일");

									Uri data = null;

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										data = FileProvider.getUriForFile(
												ExcelActivity.this,
												"hs.app.ixmezo"
														+ ".provider",
												selectedFile);

										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									} else {
										data = Uri
												.fromFile(selectedFile);
									}

									intent.putExtra(Intent.EXTRA_STREAM, data);
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									AppUtils.showToast(
											context,
											"메일앱이 설치되어 있지 않습니다. 컴퓨터에서 메일을 보내거나 Gmail 같은 앱을 설치해주세요. (메일주소 : support@mail.example)");
								}
							}
						});
						dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
							@Override
							public void onClick2() {
							}
						});

						dialog.show();
					} else {
						AppUtils.showToast(context,
								"이메일 아이디가 하나도 없습니다.");
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excel);

		backView = findViewById(R.id.excelBackView);
		titleView = (TextView) findViewById(R.id.excelTitleTextView);
		tipView = (TextView) findViewById(R.id.excelTipTextView);
		fileList = (ListView) findViewById(R.id.excelListView);
		saveView = (TextView) findViewById(R.id.excelSaveTextView);
		hintView = (TextView) findViewById(R.id.excelTextView1);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, TipActivity.class);
				intent.putExtra("TIP_CODE", 26);
				startActivity(intent);
			}
		});

		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter item is the File itself, so the cast yields the exact file shown in
				// that row.
				selectedFile = (File) parent.getItemAtPosition(position);
				// The popup is placed at the row's right edge and shifted up by the row height, so
				// it lines up beside the tapped row.
				popup.showAsDropDown(view, view.getWidth(), -view.getHeight());
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showExportResult();
			}
		});

		// popup
		PopupMenuView menuView = new PopupMenuView(context);
		// WRAP_CONTENT sizes the popup to the menu; the background drawable together with
		// setOutsideTouchable lets a touch outside close it.
		popup = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(ContextCompat.getDrawable(
				context, R.drawable.shape_popup_bg));

		// store, prefs and subFolder must be set before loadExcelFiles and the permission check
		// below use them.
		store = new MoneyDao(database);
		prefs = new IxmeZoPrefs(context);

		subFolder = getString(R.string.app_name) + "/엑셀";

		// The list is filled before the permission check below, so without storage permission it
		// may come up empty and is reloaded once permissions are granted.
		loadExcelFiles();
		applyTheme();

		// permission check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			String[] permissions = new String[] {
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			// Only the permissions not yet granted are requested; if all three are granted no
			// dialog appears at all.
			final String[] denied = AppUtils.filterDeniedPermissions(this,
					permissions);

			if (denied.length > 0) {

				HsDialog dialog;

				// A stored value of 0 means the explanation has not been shown yet, so the first
				// run always gets the dialog and the system request; the flag is set to 1 only
				// when the user confirms.
				if (prefs.getDataPermission() == 0) {

					dialog = new HsDialog(context);
					dialog.setDialogTitle("알림");
					dialog.setMessage(
							"가계부 내역 엑셀파일 만들기와 " +
							"이메일 보내기를 사용하기 위해서는 저장공간, " +
							"주소록(이메일) 관련 권한이 필요합니다.");
					dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {

							prefs.setDataPermission(1);
							AppUtils.checkAndRequestPermissions(
									ExcelActivity.this,
									0, denied);
						}
					});

				} else {

					boolean isPermanentlyDenied = false;
					for (String item : denied) {

						// On later runs, a denied permission for which the system no longer offers
						// a rationale is treated as permanently denied, because a new request
						// would not show a system prompt; the user is sent to the settings dialog
						// instead.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, item)) {

							isPermanentlyDenied = true;
							break;
						}
					}

					if (isPermanentlyDenied) {

						showPermissionDenied();
						// Returning skips the shared dialog.show() below, since
						// showPermissionDenied shows its own dialog.
						return;
					}

					dialog = new HsDialog(context);
					dialog.setDialogTitle("알림");
					dialog.setMessage(
							"가계부 내역 엑셀파일 만들기와 " +
							"이메일 보내기를 사용하기 위해서는 저장공간과, " +
							"주소록(이메일) 관련 권한이 필요합니다.");
					dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {

							prefs.setDataPermission(1);
							AppUtils.checkAndRequestPermissions(
									ExcelActivity.this,
									0, denied);
						}
					});
				}

				dialog.show();
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// The popup is anchored to a list row, so it is closed whenever the activity leaves the
		// foreground.
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 0 matches the code passed to checkAndRequestPermissions; if any permission
		// is refused the activity closes, otherwise the list is reloaded now that storage can be
		// read.
		if (requestCode == 0) {

			if (AppUtils.allGranted(grantResults)) {
				loadExcelFiles();
			} else {
				finish();
			}
		}
	}

	/**
	 * Maps a column role to a 10 pt Arial font format: bold black for titles, red for expenses,
	 * blue for income, green for saving in, orange for saving out, plain black otherwise. An
	 * unknown name returns null.
	 */
	private WritableCellFormat columnFor(String name) {

		if (name.equals("title")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("date")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("out")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.RED, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("in")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.BLUE, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("savingIn")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.GREEN, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("savingOut")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.ORANGE, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("balance")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK, ScriptStyle.NORMAL_SCRIPT));
		} else if (name.equals("data")) {

			return new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK, ScriptStyle.NORMAL_SCRIPT));
		}

		return null;
	}

	/**
	 * Adds up the amounts, read from getOwnerName as decimal strings, of the entries whose
	 * getWeekStart equals type. For example, type 0 over amounts "1000" and "500" gives "1500"; an
	 * empty list gives "0". A non-numeric amount throws NumberFormatException.
	 */
	private String sumByType(int type, ArrayList<AppSettings> values) {

		BigDecimal total = BigDecimal.ZERO;

		for (int i = 0; i < values.size(); i++) {

			if (values.get(i).getWeekStart() == type) {

				total = total.add(new BigDecimal(values.get(i).getOwnerName()));
			}
		}

		return total.toString();
	}

	/**
	 * Maps getWeekStart 0 to 3 onto the income, expense, saving-plus and saving-minus labels; any
	 * other value yields an empty string.
	 */
	private String typeLabel(AppSettings item) {

		return item.getWeekStart() == 0 ? "수입" :
			item.getWeekStart() == 1 ? "지출" :
			item.getWeekStart() == 2 ? "+ 저축" :
			item.getWeekStart() == 3 ? "- 저축" : "";
	}

	/**
	 * Returns 0 when the workbook was written, 1 when external storage is not mounted, 2 when
	 * there are no entries, and 3 on any exception. A failing close also gives 3, because a return
	 * in finally overrides the earlier return 0.
	 */
	private int writeExcelFile() {

		WritableWorkbook workbook = null;

		try {

			// 내역 가져오기
			ArrayList<AppSettings> histories =
					store.listInOutAscending();

			// The empty check comes first, so with no entries nothing is created on storage.
			if (histories.size() < 1) {
				return 2;
			}

			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return 1;
			}

			Calendar calendar = Calendar.getInstance();
			// Hour and minute are zero-padded and the second follows an underscore: 09:05:07 gives
			// "0905_7".
			String timePart = AppUtils.formatTimeCompact(calendar);
			String datePart = AppUtils.formatDateCompact(calendar);
			// Spaces are stripped from the date so the file name has none in that part.
			datePart = datePart.replace(" ", "");

			String fileName = getString(R.string.app_name) + "_엑셀_" +
					datePart + "_" + timePart;

			// 폴더 생성
			File appFolder = new File(Environment.getExternalStorageDirectory()
					+ "/" + getString(R.string.app_name));
			// The app folder is created before the sub-folder because mkdir does not create
			// missing parents.
			if (!appFolder.exists()) {
				appFolder.mkdir();
			}

			File subTitleFolder = new File(
					Environment.getExternalStorageDirectory() + "/" +
							subFolder);
			if (!subTitleFolder.exists()) {
				subTitleFolder.mkdir();
			}

			// 엑셀 생성
			File excelFile = new File(subTitleFolder + "/" + fileName + ".xls");

			workbook = Workbook.createWorkbook(excelFile);

			// sheet
			int sheetCount = 0;
			WritableSheet sheet = null;
			// MIN_VALUE marks that no sheet exists yet, so the first entry always opens a sheet
			// and no totals are written before it.
			int year_month_now = Integer.MIN_VALUE;
			// Row 0 holds the column headers, so entries start at row 1.
			int line = 1;
			ArrayList<AppSettings> temp = null;

			// column
			WritableCellFormat titleColumn = new WritableCellFormat(columnFor("title"));
			WritableCellFormat dateColumn = new WritableCellFormat(columnFor("date"));
			WritableCellFormat outColumn = new WritableCellFormat(columnFor("out"));
			WritableCellFormat inColumn = new WritableCellFormat(columnFor("in"));
			WritableCellFormat savingInColumn = new WritableCellFormat(columnFor("savingIn"));
			WritableCellFormat savingOutColumn = new WritableCellFormat(columnFor("savingOut"));
			WritableCellFormat balanceColumn = new WritableCellFormat(columnFor("balance"));
			WritableCellFormat dataColumn = new WritableCellFormat(columnFor("data"));

			titleColumn.setAlignment(Alignment.CENTRE);
			titleColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			dateColumn.setAlignment(Alignment.CENTRE);
			dateColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			outColumn.setAlignment(Alignment.RIGHT);
			outColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			inColumn.setAlignment(Alignment.RIGHT);
			inColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			savingInColumn.setAlignment(Alignment.RIGHT);
			savingInColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			savingOutColumn.setAlignment(Alignment.RIGHT);
			savingOutColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			balanceColumn.setAlignment(Alignment.RIGHT);
			balanceColumn.setVerticalAlignment(VerticalAlignment.CENTRE);
			dataColumn.setAlignment(Alignment.CENTRE);
			dataColumn.setVerticalAlignment(VerticalAlignment.CENTRE);

			for (int i = 0; i < histories.size(); i++) {

				AppSettings settings = histories.get(i);

				Calendar c = Calendar.getInstance();
				// Calendar.set(year, month, date) is fed getStartMonth, getStartYear and getHour
				// in that order, so the second value is a zero-based month.
				c.set(settings.getStartMonth(), settings.getStartYear(),
						settings.getHour());

				int yearMonth = Integer.parseInt(
							AppUtils.formatYearMonthCompact(c));

				// 새로운 달이면 합계를 쓰고 시트를 새로 만든다
				if (yearMonth > year_month_now) {

					// 합계
					if (year_month_now != Integer.MIN_VALUE) {

						// The increment leaves one blank row under the entries. Three entries fill
						// rows 1 to 3 and leave line at 4, so row 4 stays empty, the total headers
						// go on row 5 and the values on row 6.
						line++;
						sheet.addCell(new Label(
								0, line, "지출", titleColumn));
						sheet.addCell(new Label(
								1, line, "수입", titleColumn));
						sheet.addCell(new Label(
								2, line, "저축", titleColumn));
						sheet.addCell(new Label(
								3, line, "잔액", titleColumn));
						line++;

						BigDecimal total_out = new BigDecimal(
								sumByType(1, temp));
						BigDecimal total_in = new BigDecimal(
								sumByType(0, temp));
						// Net saving is saving-plus minus saving-minus, and balance is income
						// minus expense minus net saving. Income 3000, expense 1000, saving-plus
						// 500 and saving-minus 200 give saving 300 and balance 1700.
						BigDecimal total_saving = (new BigDecimal(
								sumByType(2, temp))).
								subtract(new BigDecimal(
										sumByType(3, temp)));
						BigDecimal total_balance = total_in.
								subtract(total_out).
								subtract(total_saving);

						sheet.addCell(new Label(
								0, line,
								AppUtils.formatNumber(this, total_out.toString()),
								outColumn));
						sheet.addCell(new Label(
								1, line,
								AppUtils.formatNumber(this, total_in.toString()),
								inColumn));
						sheet.addCell(new Label(
								2, line,
								AppUtils.formatNumber(this, total_saving.toString()),
								savingInColumn));
						sheet.addCell(new Label(
								3, line,
								AppUtils.formatNumber(this, total_balance.toString()),
								balanceColumn));
					}

					// 시트
					temp = new ArrayList<AppSettings>();
					// The sheet name adds 1 to the zero-based month value for display, and
					// sheetCount places each new sheet after the ones already created.
					sheet = workbook.createSheet(
							settings.getStartMonth() + "년 " +
							(settings.getStartYear() + 1) + "월", sheetCount);

					sheet.setColumnView(0, 20);
					sheet.setColumnView(1, 20);
					sheet.setColumnView(2, 20);
					sheet.setColumnView(3, 20);
					sheet.setColumnView(4, 40);

					sheet.addCell(new Label(0, 0, "날짜", titleColumn));
					sheet.addCell(new Label(1, 0, "타입", titleColumn));
					sheet.addCell(new Label(2, 0, "카테고리", titleColumn));
					sheet.addCell(new Label(3, 0, "금액", titleColumn));
					sheet.addCell(new Label(4, 0, "내용", titleColumn));

					sheetCount++;
					year_month_now = yearMonth;
					// Resetting line makes the new sheet's first entry go on row 1, under its
					// header row.
					line = 1;
				}

				// 항목
				c = Calendar.getInstance();
				c.set(settings.getStartMonth(), settings.getStartYear(),
						settings.getHour());

				sheet.addCell(new Label(0, line, AppUtils.formatDate(c), dateColumn));
				sheet.addCell(new Label(1, line, typeLabel(settings), dataColumn));
				sheet.addCell(new Label(2, line, settings.getEmail(), dataColumn));
				Label amountCell;
				// The amount cell takes the colour of the entry's type, matching the formats from
				// columnFor.
				if (settings.getWeekStart() == 0) {
					amountCell = new Label(3, line,
							AppUtils.formatNumber(this, settings.getOwnerName()), inColumn);
				} else if (settings.getWeekStart() == 1) {
					amountCell = new Label(3, line,
							AppUtils.formatNumber(this, settings.getOwnerName()), outColumn);
				} else if (settings.getWeekStart() == 2) {
					amountCell = new Label(3, line,
							AppUtils.formatNumber(this, settings.getOwnerName()), savingInColumn);
				} else if (settings.getWeekStart() == 3) {
					amountCell = new Label(3, line,
							AppUtils.formatNumber(this, settings.getOwnerName()), savingOutColumn);
				} else {
					amountCell = null;
				}
				sheet.addCell(amountCell);
				sheet.addCell(new Label(4, line, settings.getPhone(), dataColumn));

				line++;

				temp.add(settings);
			}

			// 합계
			line++;
			sheet.addCell(new Label(0, line, "지출", titleColumn));
			sheet.addCell(new Label(1, line, "수입", titleColumn));
			sheet.addCell(new Label(2, line, "저축", titleColumn));
			sheet.addCell(new Label(3, line, "잔액", titleColumn));
			line++;

			BigDecimal total_out = new BigDecimal(
					sumByType(1, temp));
			BigDecimal total_in = new BigDecimal(
					sumByType(0, temp));
			BigDecimal total_saving = (new BigDecimal(
					sumByType(2, temp))).
					subtract(new BigDecimal(
							sumByType(3, temp)));
			BigDecimal total_balance = total_in.subtract(total_out).
					subtract(total_saving);

			sheet.addCell(new Label(
					0, line,
					AppUtils.formatNumber(this, total_out.toString()),
					outColumn));
			sheet.addCell(new Label(
					1, line,
					AppUtils.formatNumber(this, total_in.toString()),
					inColumn));
			sheet.addCell(new Label(
					2, line,
					AppUtils.formatNumber(this, total_saving.toString()),
					savingInColumn));
			sheet.addCell(new Label(
					3, line,
					AppUtils.formatNumber(this, total_balance.toString()),
					balanceColumn));

			// Nothing reaches the file until write(); close in finally then releases it.
			workbook.write();

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception e) {
					e.printStackTrace();

					return 3;
				}
			}
		}

		return 3;
	}

	private void applyTheme() {

		View topView = findViewById(R.id.excelTitleView);
		// getTopColor must be a string that Color.parseColor accepts, otherwise parseColor throws
		// IllegalArgumentException and onCreate fails.
		topView.setBackgroundColor(Color.parseColor(prefs.getTopColor()));

		AppUtils.applyTawonButtonBackground(this,
				findViewById(R.id.excelTipTextView));
		AppUtils.applyTawonButtonBackground(this,
				findViewById(R.id.excelSaveTextView));

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppUtils.getTextSizeForLevel(context, 1));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppUtils.getTextSizeForLevel(context, 3));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppUtils.getTextSizeForLevel(context, 3));
		saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppUtils.getTextSizeForLevel(context, 2));
	}

	/**
	 * The listed file is deleted in the folder it was listed from. A null file returns false
	 * without touching storage.
	 */
	private boolean deleteFile(File file) {

		if (file == null) {
			return false;
		}

		return file.delete();
	}

	/**
	 * Rebuilds the list from two folders: the app's export sub-folder and a second fixed folder,
	 * keeping only names ending in ".xls". Each array is added from its last element to its first.
	 * A missing folder makes listFiles return null, and that folder is skipped.
	 */
	private void loadExcelFiles() {

		ArrayList<File> items = new ArrayList<File>();

		try {
			files = new File(Environment.getExternalStorageDirectory() + "/" + subFolder).
					listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					return filename.endsWith(".xls");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// add
		if (files != null) {
			for (int i = files.length - 1; i > -1; i--) {
				items.add(files[i]);
			}
		}

		// 다른 폴더의 엑셀 파일도 추가
		try {
			files = new File(Environment.getExternalStorageDirectory() + "/용돈 가계부/엑셀").
					listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					return filename.endsWith(".xls");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (files != null) {
			for (int i = files.length - 1; i > -1; i--) {
				items.add(files[i]);
			}
		}

		// A new adapter is set on every call, so the list always reflects the latest scan rather
		// than updating the old one.
		FileAdapter adapter = new FileAdapter(
				context, R.layout.item_one, items);
		fileList.setAdapter(adapter);
	}

	private void showExportResult() {

		// The export runs on the calling thread, so the click handler waits until the workbook is
		// written.
		int result = writeExcelFile();
		String message = "";

		if (result == 0) {
			AppUtils.showToast(context, "엑셀 파일이 생성 되었습니다.");
			loadExcelFiles();
		} else if (result == 1) {
			message = "SD카드(내장메모리)가 현재 마운트 상태입니다. " +
					"컴퓨터에서 핸드폰을 연결해제 하고 다시 해주세요.";
		} else if (result == 2) {
			message = "생성할 내역이 하나도 없습니다.";
		} else if (result == 3) {
			message = "엑셀 파일을 생성하는 중 문제가 생겼습니다. " +
					"개발자에게 메일을 보내주세요.";
		}

		// Only failure codes show a dialog; success uses a toast and the list reload above.
		if (result > 0) {

			HsDialog dialog = new HsDialog(context);

			dialog.setDialogTitle("알림");
			dialog.setMessage(message);
			dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
				@Override
				public void onClick2() {

				}
			});

			dialog.show();
		}
	}

	/**
	 * Shown when a permission can no longer be requested in-app. Both buttons end the activity,
	 * because the export and e-mail features cannot work without the permissions.
	 */
	private void showPermissionDenied() {

		HsDialog dialog = new HsDialog(context);

		dialog.setDialogTitle("알림");
		dialog.setMessage("가계부 내역 엑셀파일 만들기와 " +
				"이메일 보내기를 사용하기 위해서는 저장공간, " +
				"주소록(이메일) 권한이 필요합니다. " +
				"어플리케이션 관리자 설정에 가셔서 " +
				"저장공간, 주소록(이메일) 권한을 허용으로 변경해주세요.");
		dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
			@Override
			public void onClick2() {
				finish();
			}
		});
		dialog.setThirdButton("설정", new HsDialog.ButtonListener() {
			@Override
			public void onClick2() {

				Intent intent = null;

				// The app's own details page is tried first; if no activity handles it, the
				// general application list in settings opens instead.
				try {
					intent = new Intent().setAction(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
							setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();

					intent = new Intent(
							Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					startActivity(intent);
				}

				finish();
			}
		});

		dialog.show();
	}
}
