/*
 * Drives a 3x2 home-screen widget that shows three amount rows, a panda image with a message, and
 * a tap target. On enable, system updates and taps, buildViews makes fresh RemoteViews and pushes
 * them through AppWidgetManager, and then loadPandaBitmap decodes a photo in the background and
 * patches that same views field with it. The views and pandaBitmap fields are shared between the
 * provider and its inner task. The static lastRenewalTime lets a second tap within one second open
 * the intro screen instead of refreshing.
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

public class PocketWidget3 extends AppWidgetProvider {

    /**
     * Holds the latest RemoteViews from buildViews. PandaImageTask.onPostExecute edits and pushes
     * this object, and it skips the update if nothing has been built yet.
     */
    private RemoteViews views;


    /**
     * 리모트 뷰 빌드.
     *
     * @param context 컨텍스트.
     * @return RemoteView
     */
    private RemoteViews buildViews(final Context context) {

        // 팬더 Bitmap 리소스 가져오기.
        final IxmeZoPrefs ixmeZoPrefs = new IxmeZoPrefs(context);
        final PandaWidget pandaWidget = new PandaWidget(context);

        // Each build starts a fresh RemoteViews, kept in views so that PandaImageTask can later
        // patch the latest one and push it again.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_3x2);

        views.setImageViewBitmap(R.id.widget3ImageView, pandaWidget.createWidgetBitmap(3));
        views.setImageViewBitmap(R.id.widget3PandaBgImageView, pandaWidget.createIconBitmap(3));
        views.setImageViewBitmap(R.id.widget3DataImageView, pandaWidget.createSmallWidgetBitmap(3));

        // Stored widget data 0, 1 and 2 drive the In, Out and Balance rows. One type value picks
        // that row's label, amount and color together.
        views.setTextViewText(R.id.widget3InTitleTextView, pandaWidget.getLabel(ixmeZoPrefs.getWidgetData0()));
        views.setTextViewText(R.id.widget3OutTitleTextView, pandaWidget.getLabel(ixmeZoPrefs.getWidgetData1()));
        views.setTextViewText(R.id.widget3BalanceTitleTextView, pandaWidget.getLabel(ixmeZoPrefs.getWidgetData2()));
        views.setTextViewText(R.id.widget3InMoneyTextView, AppUtils.formatCurrency(context, pandaWidget.getAmountByType(ixmeZoPrefs.getWidgetData0()).toString()));
        views.setTextViewText(R.id.widget3OutMoneyTextView, AppUtils.formatCurrency(context, pandaWidget.getAmountByType(ixmeZoPrefs.getWidgetData1()).toString()));
        views.setTextViewText(R.id.widget3BalanceMoneyTextView, AppUtils.formatCurrency(context, pandaWidget.getAmountByType(ixmeZoPrefs.getWidgetData2()).toString()));
        views.setTextColor(R.id.widget3InMoneyTextView, pandaWidget.getColorForType(ixmeZoPrefs.getWidgetData0()));
        views.setTextColor(R.id.widget3OutMoneyTextView, pandaWidget.getColorForType(ixmeZoPrefs.getWidgetData1()));
        views.setTextColor(R.id.widget3BalanceMoneyTextView, pandaWidget.getColorForType(ixmeZoPrefs.getWidgetData2()));

        // This replaces the bitmap set on the same view a few lines above with a resource image. A
        // decoded photo from PandaImageTask may later replace it again.
        views.setImageViewResource(R.id.widget3PandaBgImageView, pandaWidget.getPandaImageRes());
        views.setTextViewText(R.id.widget3PandaTextView, pandaWidget.getPandaMessage());

        // 갱신 버튼 추가
        Intent intentRenewal = new Intent("hs.app.ixmezo.widget.POCKET_RENEWAL3");
        intentRenewal.setClass(context, PocketWidget3.class);
        // Casting the current time to int gives each build its own request code.
        // FLAG_CANCEL_CURRENT cancels any matching pending intent before a new one is made.
        PendingIntent pendingIntentRenewal = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intentRenewal, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.widget3RenewalView, pendingIntentRenewal);

        return views;
    }

    /**
     * AppWidget에 리모트 뷰 세팅.
     *
     * @param context          컨텍스트.
     * @param appWidgetManager AppWidgetManager.
     * @param appWidgetId      AppWidgetId
     */
    private void updateWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private Bitmap pandaBitmap; // 팬더 Bitmap.

    /**
     * 팬더 배경 로딩
     *
     * @param context 컨텍스트.
     */
    private void loadPandaBitmap(Context context) {
        final PandaWidget pandaWidget = new PandaWidget(context);

        /**
         * 6.0 권한처리
         */
        boolean grantedPermission = true;
        String[] deniedPermissions = null;
        // Below API 23 the task always runs. From API 23 it runs only when both storage
        // permissions pass the filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            grantedPermission = false;
            deniedPermissions = AppUtils.filterDeniedPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        String pandaImageUrl = pandaWidget.getPandaPhoto();
        // equals is called on the result, so getPandaPhoto must not return null.
        if (pandaImageUrl.equals("")) // 경로가 비어 있으면 실행하지 않는다.
            return;
        // On API 23+, an empty denied array has length 0 and starts the task. One denied
        // permission gives length 1, and a null array also skips it.
        if (grantedPermission) {
            (new PandaImageTask(context)).execute(pandaImageUrl);
        } else if (!grantedPermission && deniedPermissions != null && deniedPermissions.length < 1) {
            (new PandaImageTask(context)).execute(pandaImageUrl);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Nulling the field after recycle keeps a recycled bitmap from being reused.
        if (pandaBitmap != null) {
            pandaBitmap.recycle();
            pandaBitmap = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        RemoteViews views = buildViews(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Addressing the provider by ComponentName updates every placed instance at once.
        appWidgetManager.updateAppWidget(new ComponentName(context, PocketWidget3.class), views);

        // 팬더 배경 설정.
        loadPandaBitmap(context);
    }

    /**
     * 마지막 갱신 시각 (더블 클릭 판별용).
     */
    public static long lastRenewalTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still routes the standard widget broadcasts to onUpdate, onEnabled and
        // the other callbacks.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action.equals("hs.app.ixmezo.widget.POCKET_RENEWAL3")) {
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - lastRenewalTime;
            // Example: a last tap at 10,000 ms and a new tap at 10,600 ms give a diff of 600,
            // which launches the app. A tap at 11,200 ms gives 1,200, which refreshes and stores
            // 11,200. A negative diff refreshes. Launching leaves lastRenewalTime unchanged.
            if ((0 <= diffTime) && (1000 >= diffTime)) {
                Intent runIntent = new Intent(Intent.ACTION_MAIN);
                runIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                runIntent.setComponent(new ComponentName(context, IntroActivity.class));

                // send() starts the activity from within the broadcast. A failure is only printed.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, runIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                lastRenewalTime = currentTime;
                // 화면 갱신
                buildViews(context);
                // This pushes the views field that buildViews just filled, not a returned value.
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, PocketWidget3.class), views);
                // 팬더 배경 설정 갱신
                loadPandaBitmap(context);
                // 메시지 보여주기
                AppUtils.showToast(context, "위젯 갱신! 더블 클릭 하시면 용돈생각이 실행됩니다. ^^");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id gets its own build. Only the last one stays in views for the panda task to
        // patch.
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }

        // 팬더 배경 설정.
        loadPandaBitmap(context);
    }

    /**
     * 팬더 이미지 로딩.
     */
    private class PandaImageTask extends AsyncTask<String, Integer, Bitmap> {
        private Context context;

        public PandaImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // The result goes into the shared pandaBitmap field, which onDisabled recycles.
                // Any exception returns null, so onPostExecute does nothing.
                pandaBitmap = BitmapUtils.decodeBitmap(context, params[0], true, 6);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return pandaBitmap;
        }

        // 비트맵 이미지를 처리
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null || views == null)
                return;
            views.setImageViewBitmap(R.id.widget3PandaBgImageView, result);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The patched views go to every instance of this provider, not only the id that
            // triggered the load.
            appWidgetManager.updateAppWidget(new ComponentName(context, PocketWidget3.class), views);
        }
    }
}
