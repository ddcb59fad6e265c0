// Stand-in for Google Sign-In (sign-in service, not served here). The sign-in screen is Android's
// own account chooser; the account it returns is kept in the app's preferences as the signed-in
// one until signOut. No account is signed in unless one was chosen there.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String KEY_EMAIL = "email";

    private static Context storeContext;

    static SharedPreferences store(Context context) {
        storeContext = context.getApplicationContext();
        return storeContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        store(activity);
        return new GoogleSignInClient(activity);
    }

    /** Reads the account the chooser returned and keeps it as the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || storeContext == null)
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        store(storeContext).edit().putString(KEY_EMAIL, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
