/*
 * Home-screen widget provider that draws a 2x1 summary: three amounts picked by stored
 * preferences, their colours, and a panda image and message from PandaWidget. onEnabled, onUpdate
 * and a tap broadcast each rebuild the RemoteViews with buildViews and push them. They then call
 * loadPandaBackground, which decodes a stored photo on a background thread and pushes it into
 * those same views. A tap within one second of the last refresh opens IntroActivity instead of
 * refreshing.
 */
package hs.app.ixmezo.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.BitmapUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class PocketWidget extends AppWidgetProvider {
	/**
	 * Shared with PandaLoadTask, which writes its decoded photo into whatever views the latest
	 * buildViews on this instance produced.
	 */
	private RemoteViews views;
	private Bitmap pandaBitmap;

	/**
	 * Static so it lasts across broadcasts, which may reach separate provider instances; it starts
	 * at 0, so the first tap always refreshes.
	 */
	public static long lastRenewalTime;

	private RemoteViews buildViews(Context context) {
		IxmeZoPrefs prefs = new IxmeZoPrefs(context);
		PandaWidget panda = new PandaWidget(context);

		views = new RemoteViews(context.getPackageName(),
					R.layout.widget_2x1);

		// The argument 1 is passed to every PandaWidget bitmap call here, where PocketWidget2
		// passes 2.
		views.setImageViewBitmap(R.id.widgetImageView,
				panda.createWidgetBitmap(1));

		views.setImageViewBitmap(R.id.widgetPandaBgImageView,
				panda.createIconBitmap(1));

		views.setImageViewBitmap(R.id.widgetDataImageView,
				panda.createSmallWidgetBitmap(1));

		// Each slot shows the amount for the type stored in one preference, so the preference
		// decides what a slot holds, not the view id.
		views.setTextViewText(R.id.widgetInMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData0()).toString()));

		views.setTextViewText(R.id.widgetOutMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData1()).toString()));
		views.setTextViewText(R.id.widgetBalanceMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData2()).toString()));

		// 색상 .. 수입, 지출, 잔액
		views.setTextColor(R.id.widgetInMoneyTextView, panda
				.getColorForType(prefs.getWidgetData0()));

		views.setTextColor(R.id.widgetOutMoneyTextView, panda
				.getColorForType(prefs.getWidgetData1()));

		views.setTextColor(R.id.widgetBalanceMoneyTextView, panda
				.getColorForType(prefs.getWidgetData2()));

		// 판다 배경 이미지는 나중에 비동기로 다시 로딩하고, 일단 기본 이미지를 표시
		views.setImageViewResource(R.id.widgetPandaBgImageView,
				panda.getPandaImageRes());

		views.setTextViewText(R.id.widgetPandaTextView, panda.getPandaMessage());

		Intent renewalIntent = new Intent("hs.app.ixmezo.widget.POCKET_RENEWAL");
		renewalIntent.setClass(context, PocketWidget.class);
		// The current time as request code gives each build its own PendingIntent, and
		// FLAG_CANCEL_CURRENT cancels any earlier one with that code. The click broadcasts the
		// renewal action that onReceive checks for.
		PendingIntent pi = PendingIntent.getBroadcast(context,
				(int) System.currentTimeMillis(), renewalIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetRenewalView, pi);
		return views;
	}

	private void updateWidget(Context context, AppWidgetManager manager,
			int appWidgetId) {
		views = buildViews(context); 

		manager.updateAppWidget(appWidgetId, views);
	}

	// App 위젯이 추가되었을 때 호출된다.
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		views = buildViews(context);		
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, PocketWidget.class), views);
		// Runs after the update so the views field already holds the layout the decoded photo goes
		// into.
		loadPandaBackground(context);
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
        loadPandaBackground(context);
        
    }
	
	// 마시멜로 이상에서는 저장소 권한이 모두 허용된 경우에만 배경 이미지를 로딩한다.
	private void loadPandaBackground(Context context) {
		PandaWidget panda = new PandaWidget(context);
		String[] deniedPermission = null;
		int androidVersion = android.os.Build.VERSION.SDK_INT;
		boolean isMarshmallowAndUp = false;
		
		// Only from Marshmallow up is the permission list checked, and a null or non-empty result
		// there means no background load.
		if (androidVersion >= Build.VERSION_CODES.M) {
			deniedPermission = AppUtils.filterDeniedPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			isMarshmallowAndUp = true;
		}
		
		String photoPath = panda.getPandaPhoto();
		// An empty stored path means no photo is set, so the default image stays.
		if (photoPath.equals(""))
			return;
		
		if (!isMarshmallowAndUp) {
			PandaLoadTask pandaLoadTask = new PandaLoadTask(context);
	        pandaLoadTask.execute(photoPath);
		} else {
			if ((isMarshmallowAndUp)
					&& ((deniedPermission != null) && (deniedPermission.length < 1))) {
				PandaLoadTask pandaLoadTask = new PandaLoadTask(context);
		        pandaLoadTask.execute(photoPath);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { 
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		if (pandaBitmap != null) {
			pandaBitmap.recycle();
			pandaBitmap = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals("hs.app.ixmezo.widget.POCKET_RENEWAL")) {
			// 갱신
			long now = System.currentTimeMillis();
			// The difference must lie within 0 to 1000 ms: after a refresh at 10000, a tap at
			// 10600 gives 600 and opens the app, while one at 11200 gives 1200 and refreshes. A
			// negative difference also refreshes.
			if ((0 <= now - lastRenewalTime)
					&& (1000 >= now - lastRenewalTime)) {
				// 일종의 더블 클릭 실행인 경우
				Intent newIntent = null;
				newIntent = new Intent(Intent.ACTION_MAIN);
				newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				newIntent.setComponent(new ComponentName(context,
						IntroActivity.class));

				// lastRenewalTime is left unchanged on this path, so any further tap within a
				// second of the refresh also opens the app.
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				// 실행
				lastRenewalTime = now;
				views = buildViews(context);				
				// Pushes to every instance of this provider at once through its ComponentName.
				AppWidgetManager.getInstance(context).updateAppWidget(
						new ComponentName(context, PocketWidget.class), views);
				
				loadPandaBackground(context);
				
				AppUtils.showToast(context,
						"\uc704\uc82f \uac31\uc2e0! \ub354\ube14 \ud074\ub9ad \ud558\uc2dc\uba74 \uc6a9\ub3c8\uc0dd\uac01\uc774 \uc2e4\ud589\ub429\ub2c8\ub2e4. ^^");
			}
		}
	}

	private class PandaLoadTask extends AsyncTask<String, Integer, Bitmap> {
		private Context context;

		public PandaLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Decodes fitted to the screen starting at sample size 7, and keeps the result in
				// the provider's field as well as returning it.
				pandaBitmap = BitmapUtils.decodeBitmap(context, params[0], true, 7);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
			
			return pandaBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// 여기서 성공한 다면 이미지를 업데이트 해준다.
			if ((bitmap != null) && (views != null)) {
				views.setImageViewBitmap(R.id.widgetPandaBgImageView, bitmap);
				AppWidgetManager.getInstance(context).updateAppWidget(
						new ComponentName(context, PocketWidget.class), views);
			}
		}
	}
}
