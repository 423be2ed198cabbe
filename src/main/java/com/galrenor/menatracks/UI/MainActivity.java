/*
 * Shows the activity_main layout and nothing more, with no fields, listeners or state of its own.
 */
package com.galrenor.menatracks.UI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrenor.menatracks.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
