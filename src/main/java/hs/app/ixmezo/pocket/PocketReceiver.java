/*
 * Runs when the pocket alarm fires: for each stored pocket whose pay day is today, it writes one
 * IN_OUT row and adjusts the balance, unless a row for that pocket already exists today. onReceive
 * creates the database helper and the DAO that insertPocketEntry then uses, sums the amounts
 * written and posts one notification with the count and total. In every case it then schedules the
 * next day's alarm through PocketAlarmScheduler.
 */
package hs.app.ixmezo.pocket;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.Reminder;
import app.ixmezo.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class PocketReceiver extends BroadcastReceiver {

    /**
     * Both are set at the start of onReceive, and insertPocketEntry relies on them being set
     * first.
     */
    private DatabaseManager database;

    private MoneyDao pocketDao;

    /**
     * Inserts today's row for one pocket inside a transaction after checking that no row for this
     * pocket id exists today, so a second broadcast on the same day adds nothing. Returns true
     * only when a row was written. setTransactionSuccessful is still called when nothing is
     * written, and an exception yields false.
     */
    private boolean insertPocketEntry(Context context, Reminder pocketEntry) {

        try {

            database.beginTransaction();

            boolean success = true;

            Calendar today = Calendar.getInstance();

            int todayCount = pocketDao.queryInOutByDate(today, pocketEntry.getId(), 0).size();

            if(todayCount < 1) { // Pocket money has not been added for today yet

                ContentValues values = new ContentValues();

                values.put("type", 0);
                values.put("date", AppUtils.formatDateDigits(today));
                values.put("year", today.get(Calendar.YEAR));
                values.put("month", today.get(Calendar.MONTH));
                values.put("day", today.get(Calendar.DATE));
                values.put("category", "용돈");
                values.put("money", AppUtils.stripFormatting(context, pocketEntry.getNote()));
                values.put("memo", pocketEntry.getTitle());
                values.put("pocketid", pocketEntry.getId());

                database.insert("IN_OUT", values);

                MoneyRepository repository = new MoneyRepository(context);

                repository.adjustBalance(0, AppUtils.stripFormatting(context, pocketEntry.getNote()));

            } else { // Already added today, so nothing is inserted

                success = false;

            }

            database.setTransactionSuccessful();

            return success;

        } catch(Exception e) {

            e.printStackTrace();

            return false;

        } finally {

            database.endTransaction();

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            database = new DatabaseManager(context);

            pocketDao = new MoneyDao(database);

            Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

            ArrayList<Reminder> pockets = pocketDao.listPockets();

            // Today's date and the month's length decide which monthly pockets pay.
            Calendar currentDate = Calendar.getInstance();

            int currentDay = currentDate.get(Calendar.DATE);
            int maxDay = currentDate.getActualMaximum(Calendar.DATE);

            int pocketCount = 0;
            BigDecimal totalMoney = BigDecimal.ZERO;

            for(int i = 0; i < pockets.size(); i++) { // 용돈 목록에서

                Reminder pocketEntry = pockets.get(i);

                BigDecimal tempMoney = BigDecimal.ZERO;

                // Ordinal uses the same repeat codes as PocketInsertActivity: 0 is daily, 100 to
                // 700 is weekly and 1 to 31 is monthly. A pocket that is not due or has already
                // been paid today hits continue, so it adds nothing to the count or total.
                if(pocketEntry.getOrdinal() == 0) { // Every day

                    if(insertPocketEntry(context, pocketEntry)) {

                        tempMoney = new BigDecimal(pocketEntry.getNote());

                    } else continue;

                } else {

                    if(pocketEntry.getOrdinal() > 99) { // Every week

                        // Integer division gives the weekday constant; for example, 300 / 100 = 3,
                        // which is Calendar.TUESDAY.
                        if(pocketEntry.getOrdinal() / 100 == currentDate.get(Calendar.DAY_OF_WEEK)) {

                            if(insertPocketEntry(context, pocketEntry)) {

                                tempMoney = new BigDecimal(pocketEntry.getNote());

                            } else continue;

                        } else continue;

                    } else { // Every month

                        // On the last day of the month every code at or past today pays, so in a
                        // 28-day February the pockets set to 28, 29, 30 and 31 all pay on the
                        // 28th, matching the clamping in PocketInsertActivity.
                        if(currentDay == maxDay) { // Today is the last day of month

                            if(pocketEntry.getOrdinal() >= currentDay) {

                                if(insertPocketEntry(context, pocketEntry)) {

                                    tempMoney = new BigDecimal(pocketEntry.getNote());

                                } else continue;

                            } else continue;

                        } else {

                            if(pocketEntry.getOrdinal() == currentDay) { // Pocket day matches today

                                if(insertPocketEntry(context, pocketEntry)) {

                                    tempMoney = new BigDecimal(pocketEntry.getNote());

                                } else continue;

                            } else continue;

                        }

                    }

                }

                // Only pockets that actually had a row written reach this point, so the
                // notification counts and sums just those.
                totalMoney = totalMoney.add(tempMoney);

                pocketCount = pocketCount + 1;

            }

            if(pocketCount > 0) { // Notify pocket added notification

                String alertHead = context.getString(R.string.app_name) + " 용돈 입력";
                String alertBody = " 용돈이 총 " + pocketCount + " 건 " + AppUtils.formatCurrency(context, totalMoney.toString()) + " 입력 되었습니다.";

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder;

                // Notification channels exist from Android O onward; there the channel is created
                // first and its id is passed to the builder, while older versions use the builder
                // without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.pocketChannelId), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription(context.getString(R.string.pocketDescription));
                    if (nm != null) nm.createNotificationChannel(notificationChannel);
                    builder = new NotificationCompat.Builder(context, notificationChannel.getId());
                } else {
                    builder = new NotificationCompat.Builder(context);
                }

                builder.setSmallIcon(R.drawable.ic_panda_small);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_panda_small));

                builder.setTicker(alertHead);
                builder.setContentTitle(alertHead);

                builder.setContentText(alertBody);
                builder.setAutoCancel(true);
                builder.setSound(soundUri);

                Intent intent2 = new Intent(context, IntroActivity.class);
                // The request code and notification id both come from the current time, so each
                // notification usually gets its own id instead of replacing the previous one;
                // tapping it opens IntroActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_CANCEL_CURRENT);

                builder.setContentIntent(pendingIntent);

                nm.notify((int) System.currentTimeMillis(), builder.build());

            }

        } catch(Exception e) {

            e.printStackTrace();

        } finally {

            // Placed in finally, so tomorrow's alarm is scheduled even when reading or writing
            // pockets throws.
            PocketAlarmScheduler scheduler = new PocketAlarmScheduler();

            scheduler.scheduleTomorrowAlarm(context);

        }

    }
}
