/*
 * Home-screen provider for a 2x2 widget that shows the same three preference-chosen amounts as
 * PocketWidget, each with a title label and without a background photo. buildViews assembles the
 * RemoteViews, and onEnabled, onUpdate and a tap on the refresh view rebuild and push them. A tap
 * within one second of a refresh opens IntroActivity instead. It uses its own broadcast action and
 * its own static timestamp, so taps on the two widget kinds do not interact.
 */
package hs.app.ixmezo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class PocketWidget2 extends AppWidgetProvider {
	/**
	 * Overwritten by each buildViews call and read only by the update that follows it.
	 */
	private RemoteViews views;

	/**
	 * Static so it outlasts each broadcast's provider instance; because it starts at 0, the first
	 * tap always refreshes.
	 */
	public static long lastRenewalTime;

	private RemoteViews buildViews(Context context) {
		IxmeZoPrefs prefs = new IxmeZoPrefs(context);
		PandaWidget panda = new PandaWidget(context);

		views = new RemoteViews(context.getPackageName(),
					R.layout.widget_2x2);

		// The argument 2 is passed to both bitmap builders, where PocketWidget passes 1.
		views.setImageViewBitmap(R.id.widget2ImageView,
				panda.createWidgetBitmap(2));

		views.setImageViewBitmap(R.id.widget2DataImageView,
				panda.createSmallWidgetBitmap(2));
		
		// The label, amount and colour of each row all come from the same preference type, so
		// those three settings decide what the rows show.
		views.setTextViewText(R.id.widget2InTitleTextView, 
				panda.getLabel(prefs.getWidgetData0()));
		views.setTextViewText(R.id.widget2OutTitleTextView,
				panda.getLabel(prefs.getWidgetData1()));
		views.setTextViewText(R.id.widget2BalanceTitleTextView,
				panda.getLabel(prefs.getWidgetData2()));

		views.setTextViewText(R.id.widget2InMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData0()).toString()));

		views.setTextViewText(R.id.widget2OutMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData1()).toString()));
		
		views.setTextViewText(R.id.widget2BalanceMoneyTextView, AppUtils
				.formatCurrency(context, panda.getAmountByType(
						prefs.getWidgetData2()).toString()));

		// 색상 .. 수입, 지출, 잔액
		views.setTextColor(R.id.widget2InMoneyTextView, panda
				.getColorForType(prefs.getWidgetData0()));

		views.setTextColor(R.id.widget2OutMoneyTextView, panda
				.getColorForType(prefs.getWidgetData1()));

		views.setTextColor(R.id.widget2BalanceMoneyTextView, panda
				.getColorForType(prefs.getWidgetData2()));

		Intent renewalIntent = new Intent("hs.app.ixmezo.widget.POCKET_RENEWAL2");
		renewalIntent.setClass(context, PocketWidget2.class);
		// A request code taken from the current time gives each build its own PendingIntent, and
		// FLAG_CANCEL_CURRENT drops any earlier one with that code. The click sends this provider
		// the action onReceive matches.
		PendingIntent pi = PendingIntent.getBroadcast(context,
				(int) System.currentTimeMillis(), renewalIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.widget2RenewalView, pi);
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
		// Updates by ComponentName, so every instance of this widget gets the same views.
		views = buildViews(context);		
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, PocketWidget2.class), views);
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { 
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals("hs.app.ixmezo.widget.POCKET_RENEWAL2")) {
			// 갱신
			long now = System.currentTimeMillis();
			// After a refresh at 5000 ms, a tap at 5900 gives 900 and launches the app, while a
			// tap at 6100 gives 1100 and refreshes and resets the timestamp. The launch path
			// leaves the timestamp unchanged.
			if ((0 <= now - lastRenewalTime)
					&& (1000 >= now - lastRenewalTime)) {
				// 일종의 더블 클릭 실행인 경우
				Intent newIntent = null;
				newIntent = new Intent(Intent.ACTION_MAIN);
				newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				newIntent.setComponent(new ComponentName(context,
						IntroActivity.class));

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
				// Unlike PocketWidget, a refresh here ends with the toast and starts no background
				// image load.
				views = buildViews(context);				
				AppWidgetManager.getInstance(context).updateAppWidget(
						new ComponentName(context, PocketWidget2.class), views);
				
				AppUtils.showToast(context,
						"\uc704\uc82f \uac31\uc2e0! \ub354\ube14 \ud074\ub9ad \ud558\uc2dc\uba74 \uc6a9\ub3c8\uc0dd\uac01\uc774 \uc2e4\ud589\ub429\ub2c8\ub2e4. ^^");
			}
		}
	}
 
}
