/*
 * Passes the launching intent's data URI and action on to MainActivity and then closes itself, so
 * a deep link that opens this entry screen still reaches the main screen.
 */
package com.dradenix.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Uri data = null;
        String action = null;

        if (intent != null) {
            data = intent.getData();
            action = intent.getAction();
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        if (data != null) {
            mainIntent.setData(data);
        }
        if (action != null) {
            mainIntent.setAction(action);
        }

        startActivity(mainIntent);
        // Finishing takes this screen off the back stack, so Back does not return to it.
        finish();
    }
}
