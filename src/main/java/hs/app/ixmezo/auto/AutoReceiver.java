/*
 * Turns stored repeat rules into today's ledger rows when the broadcast arrives, then arms the
 * next run. onReceive lists the auto entries through MoneyDao and tests each entry's
 * getCategoryId() code against today's date. Each match goes through insertAutoEntry, which in one
 * transaction writes an IN_OUT row and adjusts a balance or saving through MoneyRepository. If at
 * least one row was written, a single notification reports the count.
 */
package hs.app.ixmezo.auto;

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
import hs.app.ixmezo.model.Transaction;
import app.ixmezo.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class AutoReceiver extends BroadcastReceiver {

    /**
     * Both fields are assigned fresh in each onReceive before any entry is processed;
     * insertAutoEntry depends on them, so it must not be called earlier.
     */
    private DatabaseManager db;
    private MoneyDao autoEntryDao;

    /**
     * Returns true only when a new IN_OUT row was written and the balance or saving adjusted; it
     * returns false both when today's row already exists and when anything throws, so onReceive
     * counts only real inserts.
     */
    private boolean insertAutoEntry(Context context, Transaction auto) {
        boolean success = false;
        try {
            db.beginTransaction();
            Calendar c = Calendar.getInstance();
            // Duplicate guard: the query uses today's calendar and the entry's getType() value,
            // the same value stored below as autoid. The insert goes ahead only on an empty
            // result, so a repeat broadcast on the same day writes nothing for an entry whose row
            // the query finds.
            int count = autoEntryDao.queryInOutByDate(c, auto.getType(), 1).size();
            if (count < 1) {
                ContentValues contentValues = new ContentValues();
                // Columns are filled as the code maps them: getPocketId() to type, getDate() to
                // category, the unformatted getMemo() to money, getAmount() to memo and getType()
                // to autoid. The date fields come from the clock, with month as Calendar's
                // zero-based value.
                contentValues.put("type", auto.getPocketId());
                contentValues.put("date", AppUtils.formatDateDigits(c));
                contentValues.put("year", c.get(Calendar.YEAR));
                contentValues.put("month", c.get(Calendar.MONTH));
                contentValues.put("day", c.get(Calendar.DAY_OF_MONTH));
                contentValues.put("category", auto.getDate());
                contentValues.put("money", AppUtils.stripFormatting(context, auto.getMemo()));
                contentValues.put("memo", auto.getAmount());
                contentValues.put("autoid", auto.getType());
                db.insert("IN_OUT", contentValues);
                MoneyRepository repository = new MoneyRepository(context);
                // getPocketId() above 1 goes to adjustSaving. Values 0 and 1 go to
                // adjustBalance.
                if (auto.getPocketId() > 1) {
                    repository.adjustSaving(auto.getPocketId(), AppUtils.stripFormatting(context, auto.getMemo()));
                } else {
                    repository.adjustBalance(auto.getPocketId(), AppUtils.stripFormatting(context, auto.getMemo()));
                }
                success = true;
            }
            // Commit also runs when the guard skipped the insert; success then stays false, so
            // nothing is written and the caller does not count it.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including one from the repository adjustment, yields false;
            // endTransaction in finally still runs after this return.
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            db = new DatabaseManager(context);
            autoEntryDao = new MoneyDao(db);
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            ArrayList<Transaction> autoEntryList = autoEntryDao.listAutos();
            Calendar cal = Calendar.getInstance();
            int date = cal.get(Calendar.DAY_OF_MONTH);
            int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            int count = 0;
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < autoEntryList.size(); i++) {
                Transaction auto = autoEntryList.get(i);
                // Repeat code 0 fires every day.
                if (auto.getCategoryId() == 0) {
                    if (insertAutoEntry(context, auto)) {
                        total = total.add(new BigDecimal(auto.getMemo()));
                        count += 1;
                    }
                } else if (auto.getCategoryId() > 99) {
                    // Codes of 100 or more hold a weekday times 100, compared with
                    // Calendar.DAY_OF_WEEK where Sunday is 1; for example 300 / 100 = 3 matches on
                    // Tuesday.
                    int day = auto.getCategoryId() / 100;
                    if (day == cal.get(Calendar.DAY_OF_WEEK)) {
                        if (insertAutoEntry(context, auto)) {
                            total = total.add(new BigDecimal(auto.getMemo()));
                            count += 1;
                        }
                    }
                } else {
                    // Codes 1 to 99 are a day of the month. On the month's last day every code at
                    // or above it fires, so on 30 April both 30 and 31 run and day 31 is not lost
                    // in shorter months.
                    if (date == lastDate) {
                        if (auto.getCategoryId() >= date) {
                            if (insertAutoEntry(context, auto)) {
                                total = total.add(new BigDecimal(auto.getMemo()));
                                count += 1;
                            }
                        }
                    } else {
                        if (auto.getCategoryId() == date) {
                            if (insertAutoEntry(context, auto)) {
                                total = total.add(new BigDecimal(auto.getMemo()));
                                count += 1;
                            }
                        }
                    }
                }
            }
            // Nothing is shown when no entry matched or all matches were already written today.
            if (count > 0) {
                String title = context.getString(R.string.app_name) + " 반복 입력";
                String body = " 반복입력이 총 " + count + " 건 입력 되었습니다.";

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O the builder needs a channel id; creating the channel again with
                // the same id on each run keeps a single channel.
                NotificationCompat.Builder builder;

                // 버전별로 알림을 다르게 작성해야함.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // oreo 이상은 channelId 값을 필수로 넣어줘야 함.
                    NotificationChannel channel = new NotificationChannel(context.getString(R.string.pocketChannelId), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(context.getString(R.string.pocketDescription));
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                    builder = new NotificationCompat.Builder(context, channel.getId());
                } else {
                    builder = new NotificationCompat.Builder(context);
                }

                builder.setSmallIcon(R.drawable.ic_panda_small);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_panda_small));
                builder.setTicker(title);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setAutoCancel(true);
                builder.setSound(sound);


                Intent intent2 = new Intent(context, IntroActivity.class);
                // The truncated current time serves as both request code and notification id, so
                // each run posts its own notification rather than replacing an earlier one.
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pIntent);
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Placed in finally so the next run is scheduled even when listing, inserting or
            // notifying throws.
            AutoAlarmScheduler scheduler = new AutoAlarmScheduler();
            scheduler.scheduleTomorrow(context);
        }
    }
}
