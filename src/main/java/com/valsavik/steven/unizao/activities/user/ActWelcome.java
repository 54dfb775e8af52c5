/*
 * A splash screen that waits 1.5 seconds, then opens MainActivity and finishes itself, so Back
 * does not return to it. The timer's 1-second ticks do nothing. onDestroy cancels the timer, so
 * leaving the splash early keeps it from starting MainActivity later.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.valsavik.steven.unizao.MainActivity;
import com.valsavik.steven.unizao.R;

public class ActWelcome extends Activity {


    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        // Lets the splash layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        timer = new CountDownTimer(1500, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(ActWelcome.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        timer.start();

    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
