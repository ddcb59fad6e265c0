/*
 * Hosts a shared screen shell into which subclasses place their own layout, with banner ads, a
 * password lock and scheduled backups. onCreate loads a frame layout, and both setContentView
 * overrides route a subclass's content into its body container. Each onResume runs the backup
 * check on a worker thread, makes sure two alarms are registered, and shows the password screen
 * when the user left the app. onUserLeaveHint arms that check; skipPasswordLock and the flag added
 * by the startActivity overrides keep in-app navigation from arming it.
 */
package hs.app.ixmezo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.kakao.adfit.ads.ba.BannerAdView;

import app.ixmezo.util.AdBannerController;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.setting.PasswordActivity;
import hs.app.ixmezo.setting.hsdrive.DriveFileManager;
import hs.app.ixmezo.auto.AutoAlarmScheduler;
import hs.app.ixmezo.pocket.PocketAlarmScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;

public class MainActivity2 extends AppCompatActivity
{
	/**
	 * When true at the moment the user leaves, no password check is armed; onResume sets it back
	 * to false, so one setting covers only the next leave.
	 */
	public static boolean skipPasswordLock = false;
	
	/**
	 * Container inside activity_super that receives every subclass layout; both setContentView
	 * overrides need it, so they only work after onCreate.
	 */
	private ViewGroup bodyLayout;
	private BannerAdView adfitView;
	private AdView admobView;
	private TextView houseAdView;

    /**
     * Stays null when showAds is false, which is why each lifecycle callback null-checks it before
     * pausing, resuming or destroying ads.
     */
    private AdBannerController adManager;

	/**
	 * Set by onUserLeaveHint and cleared by onResume after it is read, so one leave gives at most
	 * one password prompt.
	 */
	private boolean activityPasswordCheck;

	/**
	 * Read only in onCreate, so a subclass must change it before calling super.onCreate for it to
	 * have any effect.
	 */
	public boolean showAds = true;

	public Context context;
	
	public DatabaseManager database;

	/**
	 * Runs on a worker thread started from onResume, so the file and network work in both backups
	 * stays off the UI thread.
	 */
	private void checkBackupSchedule()
	{
		IxmeZoPrefs prefs = new IxmeZoPrefs(this);
		// 권한체크
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// On API 23 and higher, any denied permission among the three skips both backups;
			// below that level no check is made.
			String[] denied = AppUtils.filterDeniedPermissions(this,
				new String[] {
					android.Manifest.permission.GET_ACCOUNTS,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.READ_EXTERNAL_STORAGE
				});

			if (denied.length > 0)
				return;
		}

		// 자동 백업
		if (prefs.getAutoBackupOnOff() > 0)
			return;

		// Only year, month and day are replaced, so the stored date keeps the current time of day
		// and the difference below is close to a whole number of days.
		Calendar backupDate = Calendar.getInstance();
		backupDate.set(
			prefs.getAutoBackupField(0),
			prefs.getAutoBackupField(1),
			prefs.getAutoBackupField(2));
		Calendar currentDate = Calendar.getInstance();

		BigDecimal previousDate = new BigDecimal(backupDate.getTimeInMillis());
		BigDecimal nextDate = new BigDecimal(currentDate.getTimeInMillis());
		// Whole days since the stored date, rounded down: a stored date three days back gives 3,
		// and a gap of 2.9 days gives 2.
		int elapsedDays = nextDate.subtract(previousDate).divide(new BigDecimal(DateUtils.DAY_IN_MILLIS), 0, BigDecimal.ROUND_DOWN).intValue();
		int repeatDays = prefs.getAutoBackupRepeat();
		// With a repeat of 3, an elapsed count of 3 runs the backup and 2 skips it; a stored date
		// in the future gives a negative count and also skips.
		if (elapsedDays >= repeatDays)
		{
			// 자동백업 날짜 갱신
			prefs.setAutoBackupField(0, currentDate.get(Calendar.YEAR));
			// The new date is saved before either backup runs, so a failed backup is not retried
			// until the next period. MONTH is zero-based, matching how it is read back into
			// Calendar.set.
			prefs.setAutoBackupField(1, currentDate.get(Calendar.MONTH));
			prefs.setAutoBackupField(2, currentDate.get(Calendar.DATE));

			// 구글 드라이브 백업 실행
			uploadToDrive();

			// 외부저장소 백업 실행
			backupToExternalStorage();
		}
	}

	/**
	 * Returns without uploading when no Google account is signed in; otherwise it builds a Drive
	 * client scoped to drive.file for that account.
	 */
	@SuppressWarnings("resource")
	private void uploadToDrive()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account == null)
			return;

		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
			this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
		credential.setSelectedAccount(account.getAccount());

		Drive driveService = new Drive.Builder(new NetHttpTransport(),
			new GsonFactory(),
			credential)
			.setApplicationName(getString(R.string.app_name))
			.build();
		DriveFileManager manager = new DriveFileManager(driveService);

		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;

		try
		{
			Calendar currentDate = Calendar.getInstance();

			// 구글드라이브에 백업할 파일명 조합
			String backupDateStr = AppUtils.formatDateCompact(currentDate);
			String backupTimeStr = AppUtils.formatTimeCompact(currentDate);
			String appName = getString(R.string.app_name);
			// Name is built from the app name, a fixed marker, and the compact date and time, so
			// every run makes a new file rather than replacing an earlier one.
			String fileName = appName + "_자동_" + backupDateStr + "_" + backupTimeStr + ".db";

			String filePath = database.getPath();
			File file = new File(filePath);

			// The whole database file is read into memory before upload; a missing file throws
			// here and is caught below.
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();

			// 백업할 파일을 읽어서 바이트 배열 스트림으로 변환
			int readcount = 0;
			byte[] buffer = new byte[1024];
			while ((readcount = fis.read(buffer)) != -1)
				baos.write(buffer, 0, readcount);

			baos.flush();

			// 메타데이터와 파일 내용을 구글 드라이브로 보냄
			com.google.api.services.drive.model.File dbFile = new com.google.api.services.drive.model.File();
			dbFile.setParents(Collections.singletonList("root"));
			dbFile.setMimeType("hspocket/db");
			dbFile.setName(fileName);
			dbFile.setDescription(backupDateStr);
			// The upload runs asynchronously, so the finally block closes the streams as soon as
			// it starts; this is safe for the upload because toByteArray has already copied the
			// bytes.
			manager.uploadFile(dbFile, baos.toByteArray()).addOnCompleteListener(new OnCompleteListener<String>()
			{
				@Override
				public void onComplete(Task<String> task)
				{
					task.isSuccessful();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
					baos.close();

				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 외부 저장소 자동백업 수행
	 */
	private void backupToExternalStorage()
	{
		// Copies the database file into a folder named after the app in external storage; any
		// exception ends the copy quietly.
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			Calendar currentDate = Calendar.getInstance();

			String backupDateStr = AppUtils.formatDateCompact(currentDate);
			String backupTimeStr = AppUtils.formatTimeCompact(currentDate);

			// Spaces are removed here, unlike the Drive file name, so the name used in the file
			// path has none.
			backupDateStr = backupDateStr.replace(" ", "");
			backupTimeStr = backupTimeStr.replace(" ", "");

			String appName = getString(R.string.app_name);
			String fileName = appName + "_자동_" + backupDateStr + "_" + backupTimeStr;

			String filePath = database.getPath();
			File file = new File(filePath);

			String state = Environment.getExternalStorageState();
			// Returns before any stream is opened when storage is not mounted, so the finally
			// block has nothing to close.
			if (!Environment.MEDIA_MOUNTED.equals(state))
				return;

			fis = new FileInputStream(file);

			File backupDirectory = new File(Environment.getExternalStorageDirectory() + "/" + appName);
			if (!backupDirectory.exists())
				backupDirectory.mkdir();

			String backupDirectoryPath = backupDirectory.getPath();
			File backupFile = new File(backupDirectoryPath + "/" + fileName + ".db");
			// FileOutputStream truncates any file already at this path, so two backups in the same
			// time unit overwrite each other.
			fos = new FileOutputStream(backupFile);

			// 백업 파일 작성
			byte[] buffer = new byte[1024];
			int readcount = 0;
			while ((readcount = fis.read(buffer)) != -1)
				fos.write(buffer, 0, readcount);

			fos.flush();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();

				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// context and database are set before super.onCreate, so they already exist if any code
		// reached during the super call uses them.
		context = this;
		database = new DatabaseManager(this);
		
		super.onCreate(savedInstanceState);
		// Calls the superclass directly to skip this class's override, which would try to insert
		// the frame into bodyLayout before bodyLayout exists.
		super.setContentView(R.layout.activity_super);
		
		bodyLayout = (ViewGroup)findViewById(R.id.bodyLayout);
		adfitView = (BannerAdView)findViewById(R.id.adfitView);
		admobView = (AdView)findViewById(R.id.admobView);
		houseAdView = (TextView)findViewById(R.id.houseAdview);

		if(showAds)
		{
			houseAdView.setVisibility(View.VISIBLE);
			adfitView.setVisibility(View.VISIBLE);
			admobView.setVisibility(View.VISIBLE);

            adManager = new AdBannerController(this, adfitView, admobView, houseAdView);
		}
		else
		{
			houseAdView.setVisibility(View.GONE);
			adfitView.setVisibility(View.GONE);
			admobView.setVisibility(View.GONE);
            adManager = null;
		}
		activityPasswordCheck = false;
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adManager != null) adManager.destroyAds();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (adManager != null) adManager.pauseAds();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        skipPasswordLock = false;
        if (adManager != null) adManager.resumeAds();

        // 자동백업 체크 (백그라운드에서 실행)
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any exception is only logged, so a failed backup check never stops onResume.
                    checkBackupSchedule();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();

        // 포켓머니 알람 확인 및 등록
        try
        {
            // Called on every resume; the method names suggest registration is skipped when the
            // alarm already exists, but that logic is not shown here.
            PocketAlarmScheduler pocketAlarmScheduler = new PocketAlarmScheduler();
            pocketAlarmScheduler.ensureAlarm(this);

            // 자동결산 알람 등록
            AutoAlarmScheduler autoAlarmScheduler = new AutoAlarmScheduler();
            autoAlarmScheduler.scheduleIfAbsent(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A prompt is shown only when a stored password is not empty; the flag is cleared first
        // either way.
        if (activityPasswordCheck)
        {
            activityPasswordCheck = false;
            IxmeZoPrefs prefs = new IxmeZoPrefs(this);
            String password = prefs.getPassword();
            if (!password.equals(""))
            {
                Intent workIntent = new Intent(this, PasswordActivity.class);
                workIntent.putExtra("PASSWORD_FLAG", 2);
                // CLEAR_TOP with SINGLE_TOP reuses a PasswordActivity already in the task instead
                // of stacking a second one.
                workIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(workIntent);
            }
        }
    }

	@Override
	protected void onUserLeaveHint()
	{	
		super.onUserLeaveHint();
		// The system calls this when the user leaves by choice, for example with the Home key; a
		// launch flagged NO_USER_ACTION does not trigger it.
		if (!skipPasswordLock)
		{
			activityPasswordCheck = true;
		}
	}

	@Override
	public void setContentView(int id)
	{
		// Inflating with a null parent leaves the root without layout params, which the View
		// overload below handles.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View view)
	{
		bodyLayout.removeAllViews();
		if (view == null)
			return;
		
		// Whatever params the view had, the content is forced to fill bodyLayout in both
		// directions; any earlier content is removed first.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null)
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		else
		{
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		
		view.setLayoutParams(params);
		bodyLayout.addView(view);
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Android does not call onUserLeaveHint for launches carrying this flag, so moving between
		// the app's own screens does not arm the password prompt.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// Same flag for result launches; only this two-argument overload is covered.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivityForResult(intent, requestCode);
	}
}
