/*
 * A centered TextView with the app name is shown, and a main-looper Handler posts the switch to
 * MainActivity 1.5 seconds later.
 */
package com.peldatec.calllogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app name briefly, then opens the home screen and finishes.
 */
public class Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView textView = new TextView(this);
        textView.setText(R.string.app_name);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, MainActivity.class));
                // Finishing removes the splash, so Back from the home screen does not return to
                // it.
                finish();
            }
        }, 1500);
    }
}
