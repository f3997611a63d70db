/*
 * Shows a screen whose content comes only from the activity_info layout.
 */
package com.selbemex.bloodpressure;

import android.os.Bundle;

import com.bloods.bloodpressuremachine.R;

public class InfoActivity extends ModelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
