/*
 * Splash screen that picks the next screen. If the "firststart" flag in the "phone" preferences is
 * not true, it opens EnterHelperActivity; otherwise it opens MainActivity with a custom
 * transition. Either way it then finishes itself.
 */
package com.sina.sinababyfaq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.sina.sinababyfaq.R;

/**
 * 
 * <p>Title:启动界面</p>
 */
public class AppStartActivity extends OtherMainBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstart);

        // The posted runnable runs on the main thread after onCreate returns, so the splash layout
        // is set before leaving.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {

            public void run()
            {
                SharedPreferences firstStartSp = getSharedPreferences("phone", 0);
                // The default of false means a missing key counts as a first start.
                boolean firstStartBool = firstStartSp.getBoolean("firststart", false);
                Intent intent = null;
                if (!firstStartBool)
                {// 第一次启动
                    intent = new Intent(AppStartActivity.this, EnterHelperActivity.class);
                    AppStartActivity.this.startActivity(intent);
                }
                else
                {
                    intent = new Intent(AppStartActivity.this, MainActivity.class);
                    AppStartActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.actin,
                            R.anim.actout);
                }
                AppStartActivity.this.finish();
            }
        });
    }

}
