package hs.app.ixmezo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.auto.AutoAlarmScheduler;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.pocket.PocketAlarmScheduler;
import hs.app.ixmezo.setting.PasswordActivity;

/**
 * Launcher, also started by the widgets, the notifications and the reset. On the first run
 * (FIRST_FLAG 0) it builds the database with its default rows and books the pocket and auto
 * alarms, as the reset does. Then, with a PIN set, it opens the PIN gate (flag 1, which opens
 * MainActivity on a right PIN), else MainActivity, and finishes.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IxmeZoPrefs prefs = new IxmeZoPrefs(this);
        if (prefs.getFirstFlag() == 0) {
            new DatabaseManager(this).getDatabase();
            new PocketAlarmScheduler().scheduleNextAlarm(this);
            new AutoAlarmScheduler().scheduleToday(this);
            prefs.setFirstFlag(1);
        }

        Intent intent;
        if (prefs.getPassword().equals("")) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, PasswordActivity.class);
            intent.putExtra("PASSWORD_FLAG", 1);
        }
        startActivity(intent);
        finish();
    }
}
