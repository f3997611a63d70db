/*
 * Shows a two-image choice screen where tapping either image opens StartActivity. Both images
 * share one listener, which does not check which image was tapped, and the screen finishes itself
 * afterwards.
 */
package com.selbemex.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bloods.bloodpressuremachine.R;

public class Gender extends Activity implements View.OnClickListener {
    ImageView ivMale, ivFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);

        ivMale = (ImageView) findViewById(R.id.iv_Male);
        ivFemale = (ImageView) findViewById(R.id.iv_Female);
        ivMale.setOnClickListener(this);
        ivFemale.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both images arrive here and v is never examined, so the Intent carries nothing about
        // which one was chosen.
        Intent i = new Intent(getApplicationContext(), StartActivity.class);
        startActivity(i);
        // finish() takes this screen off the back stack, so Back from StartActivity returns to
        // MainActivity.
        finish();
    }
}
