/*
 * Runs a simulated pressure reading. Tapping start arms the screen, and holding the finger image
 * then drives three chained CountDownTimers: they show random numbers in dia, pulse the heart
 * image with vibration, show a progress dialog and finally open ResultActivity, after an
 * interstitial ad when one is loaded. dia's alpha is the shared state linking these steps: the
 * start click sets it to 1 and it returns to 0 when the sequence ends. Releasing the finger
 * cancels the first two timers.
 */
package com.selbemex.bloodpressure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bloods.bloodpressuremachine.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class StartActivity extends ModelActivity implements View.OnClickListener {
    TextView sys;
    TextView dia;
    TextView pulse;
    ImageView heart;
    ImageView start;
    ImageView finger;
    ImageView info;
    ImageView instr;
    /**
     * Scratch value for every setAlpha call in this class; each use assigns it first, so it
     * carries nothing between calls.
     */
    float alpha;
    ProgressDialog pd;
    CountDownTimer timer;
    CountDownTimer timer2;
    CountDownTimer timer3;
    /**
     * value and str_value are scratch slots shared by all tick handlers, and each tick overwrites
     * them before use.
     */
    double value;
    String str_value;
    Animation opacity_ch;
    String Trr;
    Vibrator vibro;
    AdView mAdView;
    AdView mAdView2;
    public InterstitialAd mInterstitialAd;
    /**
     * Starts at construction time, so a load failure within the first 120 seconds of the activity
     * does not trigger a retry.
     */
    private long lastTimeAdFail = System.currentTimeMillis();
    /**
     * Set when timer3 hands the flow to the interstitial, so that onAdClosed knows to open
     * ResultActivity afterwards; it is cleared once it does.
     */
    private boolean resultAfterAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Runs right after setContentView because it looks up adView from the layout and creates
        // mInterstitialAd, which timer3 and onClick use later.
        loadInterstitialAds();

        sys = (TextView) findViewById(R.id.SYS);
        dia = (TextView) findViewById(R.id.DIA);
        pulse = (TextView) findViewById(R.id.PULSE);
        heart = (ImageView) findViewById(R.id.HEART);
        // Everything starts hidden. dia stays at alpha 0 until start is tapped, which keeps a
        // finger touch from starting timer before then.
        alpha = 0;
        heart.setAlpha(alpha);
        sys.setAlpha(alpha);
        dia.setAlpha(alpha);
        pulse.setAlpha(alpha);

        pd = new ProgressDialog(this);
        pd.setMessage("Calculating...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so Back cannot dismiss it during timer3's two seconds; only timer3's
        // finish and onDestroy remove it.
        pd.setCancelable(false);


        vibro = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // First stage, six seconds with a one-second interval: it shows rising numbers in dia,
        // then hands off to timer2 in onFinish.
        timer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // millisUntilFinished / 1000 picks the branch; for example, 4990 ms left gives 4.
                // Each branch adds Math.random() times 10 to a base and truncates: base 35 with
                // random 0.57 gives 40.7, shown as 40. Bases climb 35, 75, 115, 155, 175, and a
                // quotient of 0 matches no branch.
                if (millisUntilFinished / 1000 == 5) {
                    value = 35 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                } else if (millisUntilFinished / 1000 == 4) {
                    value = 75 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                } else if (millisUntilFinished / 1000 == 3) {
                    value = 115 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                } else if (millisUntilFinished / 1000 == 2) {
                    value = 155 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                } else if (millisUntilFinished / 1000 == 1) {
                    value = 175 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }

            }

            public void onFinish() {

                // timer2 is assigned further down in onCreate, before any touch can start timer,
                // so it is set by the time this runs.
                timer2.start();

            }
        };

        // Second stage with falling bases 155, 135, 115, 85, 65. Each tick also shows the heart,
        // restarts opacity_ch on it and vibrates for 150 ms.
        timer2 = new CountDownTimer(6000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 5) {
                    value = 155 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                } else if (millisUntilFinished / 1000 == 4) {
                    // Clearing before startAnimation makes every tick begin the pulse from its
                    // start; the first tick has nothing to clear.
                    heart.clearAnimation();
                    value = 135 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                } else if (millisUntilFinished / 1000 == 3) {
                    heart.clearAnimation();
                    value = 115 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                } else if (millisUntilFinished / 1000 == 2) {
                    heart.clearAnimation();
                    value = 85 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                } else if (millisUntilFinished / 1000 == 1) {
                    heart.clearAnimation();
                    value = 65 + Math.random() * 10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }

            }

            // End of the readings: a longer 550 ms vibration, dia shows wait, the heart hides and
            // the dialog covers the screen while timer3 runs. Because pd is now showing, a finger
            // release no longer resets dia to 0.
            public void onFinish() {
                vibro.vibrate(550);
                dia.setText("wait");

                alpha = 0;
                heart.setAlpha(alpha);
                pd.show();
                timer3.start();

            }
        };

        // Final two-second stage; onTick is empty and only onFinish acts.
        timer3 = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {

                pd.cancel();
                // resultAfterAd records that ResultActivity must wait for the ad to close. When no
                // ad is loaded, the else branch below opens it at once and the flag stays false.
                if (mInterstitialAd.isLoaded()) {
                    resultAfterAd = true;
                }

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(StartActivity.this, ResultActivity.class));
                }


                // Replaces the listener from loadInterstitialAds with one that also opens
                // ResultActivity on close when resultAfterAd is set. It stays in place for later
                // ads, including those shown from onClick.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AdRequest adsRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adsRequest);
                        // Clearing the flag first means a later ad closed after a start tap only
                        // reloads and does not reopen ResultActivity.
                        if (resultAfterAd) {
                            resultAfterAd = false;
                            startActivity(new Intent(StartActivity.this, ResultActivity.class));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        long timestamp = System.currentTimeMillis();
                        // Retries at most once per 120 seconds. With lastTimeAdFail at 10 s, a
                        // failure at 100 s is ignored, while one at 140 s reloads and moves the
                        // mark to 140 s.
                        if (timestamp > lastTimeAdFail + (120 * 1000)) {
                            lastTimeAdFail = timestamp;
                            AdRequest adsRequest = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adsRequest);
                        }
                    }
                });


                // Hiding dia disarms the finger, so a new reading needs another tap on start.
                alpha = 0;
                dia.setAlpha(alpha);
            }
        };

        finger = (ImageView) findViewById(R.id.FINGER);
        finger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the reading only while dia is visible, that is, after start was tapped
                // and before a sequence has ended.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dia.getAlpha() == 1) {
                        finger.setImageResource(R.drawable.wh2);
                        timer.start();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finger.setImageResource(R.drawable.wh1);
                    // Releasing cancels the first two stages but not timer3, so once the dialog is
                    // up the result still follows.
                    timer.cancel();
                    timer2.cancel();
                    // The reset applies only mid-reading: not while pd shows, and not when dia is
                    // already hidden.
                    if (pd.isShowing() == false && dia.getAlpha() == 1) {
                        alpha = 0;
                        heart.setAlpha(alpha);
                        dia.setText("0");
                    }

                }
                // Returning false leaves the event to the view's own handling instead of consuming
                // it.
                return false;
            }

        });


        start = (ImageView) findViewById(R.id.start);
        start.setOnClickListener(this);

        // Swaps in the pressed image on down and restores it on up; returning false lets the click
        // listener set above still fire.
        start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    start.setImageResource(R.drawable.start1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    start.setImageResource(R.drawable.start);
                }
                return false;
            }

        });

        info = (ImageView) findViewById(R.id.info);
        info.setOnClickListener(this);

        // Same pressed-image swap as for start, applied to the info button.
        info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    info.setImageResource(R.drawable.info1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    info.setImageResource(R.drawable.info);
                }
                return false;
            }

        });

        instr = (ImageView) findViewById(R.id.instruct);
        instr.setOnClickListener(this);

        // Same pressed-image swap, applied to the instruction button.
        instr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    instr.setImageResource(R.drawable.instruction1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    instr.setImageResource(R.drawable.instruction);
                }
                return false;
            }

        });


        // Loaded last, since it is first used in timer2's ticks, which cannot run before onCreate
        // returns and the user holds the finger.
        opacity_ch = AnimationUtils.loadAnimation(this, R.anim.opasity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling all three timers stops their callbacks from touching views or starting
        // activities after destruction, and dismiss removes the dialog's window with the activity.
        timer.cancel();
        timer2.cancel();
        timer3.cancel();
        pd.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // start arms a reading: dia becomes visible showing 0 and the heart is hidden. A ready
        // interstitial shows now, but resultAfterAd is not set, so closing it only triggers a
        // reload.
        if (v.getId() == R.id.start) {
            alpha = 1;
            dia.setAlpha(alpha);
            alpha = 0;
            heart.setAlpha(alpha);
            dia.setText("0");
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else if (v.getId() == R.id.info) {
            startActivity(new Intent(this, InfoActivity.class));
        } else if (v.getId() == R.id.instruct) {
            startActivity(new Intent(this, InstructionActivity.class));
        }
    }

    /**
     * Loads the banner in adView and creates the single interstitial used everywhere else. Its
     * listener reloads after each close and throttles retries after a failure.
     */
    private void loadInterstitialAds() {
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adsRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adsRequest);
        // This listener stays until timer3's first finish replaces it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adsRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adsRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                long timestamp = System.currentTimeMillis();
                if (timestamp > lastTimeAdFail + (120 * 1000)) {
                    lastTimeAdFail = timestamp;
                    AdRequest adsRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adsRequest);
                }
            }
        });

    }
}
