/*
 * Shows the new_welcome_view layout as a splash screen, then after five seconds opens
 * NewHomePageActivity and closes itself; onDestroy clears the handler's queue so the delayed
 * switch runs only while this screen still exists.
 */
package com.selnovan.thumei.Activity.newhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selnovan.thumei.R;

public class NewWelcome extends AppCompatActivity {
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_welcome_view);
        // The delay is in milliseconds, and calling finish() after startActivity removes the
        // splash from the back stack, so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NewWelcome.this,NewHomePageActivity.class);
                startActivity(intent);
                finish();
            }
        },5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the five seconds opens no home screen.
        handler.removeCallbacksAndMessages(null);
    }
}
