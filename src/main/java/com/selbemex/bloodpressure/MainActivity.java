/*
 * Entry screen with two buttons. btnCheckNow opens the Gender screen, which leads on to the
 * measuring screen, and btnInfo opens InfoActivity. This activity never finishes itself, so it
 * stays beneath both of them.
 */
package com.selbemex.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bloods.bloodpressuremachine.R;

public class MainActivity extends ModelActivity implements View.OnClickListener {

    private Button btnCheckNow;
    private Button btnInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnCheckNow = (Button) findViewById(R.id.btnCheckNow);
        btnInfo = (Button) findViewById(R.id.btnInfo);

        btnCheckNow.setOnClickListener(this);
        btnInfo.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference, so any view other than btnCheckNow, btnInfo included,
        // takes the else branch.
        if (v == btnCheckNow) {
            Intent intentStart = new Intent(this, Gender.class);
            startActivity(intentStart);
        } else {
            Intent intentInfo = new Intent(this, InfoActivity.class);
            startActivity(intentInfo);
        }
    }
}
