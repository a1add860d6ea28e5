/*
 * Starts the app in two steps. onCreate fetches the remote config and then opens TermsActivity for
 * a result. onActivityResult opens CalendarActivity only on RESULT_OK and closes this screen in
 * every case.
 */
package com.talmelio.v2.basecal.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.FirebaseHelper;

/**
 * The launcher. It loads the remote config, lets TermsActivity show what the user still has to
 * accept or choose, and opens the month calendar when the user goes on; declining ends the app.
 */
public class StarterActivity extends AppCompatActivity {
    static final int REQUEST_TERMS = 348;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation, so a rotation does not fetch the config or open the terms a
        // second time.
        if (savedInstanceState == null) {
            FirebaseHelper.INSTANCE.fetchRemoteConfig(this,
                    () -> startActivityForResult(new Intent(this, TermsActivity.class), REQUEST_TERMS));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TERMS && resultCode == RESULT_OK) {
            startActivity(new Intent(this, CalendarActivity.class));
        }
        // Sits outside the if, so any other result, such as backing out of the terms, also ends
        // here.
        finish();
    }
}
