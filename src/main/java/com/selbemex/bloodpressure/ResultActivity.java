/*
 * Shows the result screen, where the SYS, DIA and PULSE values are drawn at random each time it is
 * created and formatted through string resources.
 */
package com.selbemex.bloodpressure;

import android.os.Bundle;
import android.widget.TextView;

import com.bloods.bloodpressuremachine.R;

public class ResultActivity extends ModelActivity {
    TextView sys;
    TextView dia;
    TextView pulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        sys = (TextView) findViewById(R.id.SYS);
        dia = (TextView) findViewById(R.id.DIA);
        pulse = (TextView) findViewById(R.id.PULSE);

        // Math.random() is in [0,1) and the cast truncates, so SYS is 110 to 129, DIA 70 to 84 and
        // PULSE 60 to 84.
        sys.setText(getString(R.string.sys, (int) (110 + Math.random() * 20)));
        dia.setText(getString(R.string.dia, (int) (70 + Math.random() * 15)));
        pulse.setText(getString(R.string.pulse, (int) (60 + Math.random() * 25)));
    }
}
