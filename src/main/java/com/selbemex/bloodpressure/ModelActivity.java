/*
 * Empty common base Activity that the app's screens extend.
 */
package com.selbemex.bloodpressure;

import android.app.Activity;

public class ModelActivity extends Activity {
}
