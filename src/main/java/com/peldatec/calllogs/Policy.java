/*
 * Shows the bundled privacy policy full-screen and, once it has been accepted, forwards to Splash.
 * Acceptance is the "pol_status" entry in the "prefs" preferences file, written when the button is
 * tapped.
 */
package com.peldatec.calllogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

public class Policy extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Button button = (Button) findViewById(R.id.btn);
        this.webView = (WebView) findViewById(R.id.webs);
        this.webView.loadUrl("file:///android_asset/privicy.html");
        // Skip this screen once the policy has been accepted
        if (new File(getApplicationInfo().dataDir, "shared_prefs/prefs.xml").exists() && getSharedPreferences("prefs", MODE_PRIVATE).contains("pol_status")) {
            startActivity(new Intent(this, Splash.class));
            // finish removes this screen from the back stack, so back from Splash does not return
            // here.
            finish();
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = Policy.this.getSharedPreferences("prefs", MODE_PRIVATE).edit();
                edit.putString("pol_status", "1");
                // commit writes synchronously, so the file and key exist before Splash starts and
                // the check above passes on the next launch.
                edit.commit();
                Intent intent = new Intent(Policy.this, Splash.class);
                Policy.this.startActivity(intent);
                Policy.this.finish();
            }
        });
    }
}
