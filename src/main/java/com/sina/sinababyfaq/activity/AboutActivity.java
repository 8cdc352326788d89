/*
 * Shows an about screen with the installed package's version name, a back button and a way to
 * reopen the guided introduction. The activity registers itself with Utility in onCreate and
 * removes itself in onDestroy.
 */
package com.sina.sinababyfaq.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.sinababyfaq.R;
import com.sina.util.Utility;

public class AboutActivity extends OtherMainBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.center_about);
		Utility.addContext(this);
		TextView versionText = (TextView) findViewById(R.id.versionText);
		try {
			String pkName = this.getPackageName();
			// Flag 0 asks for no extra package details, and only versionName is read. If the
			// lookup throws, the stack trace is printed and the text view keeps its layout text.
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionText.setText("版本" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
	
	public void backButton(View view)
	{
		finish();
	}
	
	/**
     * 开启新手引导
     * 
     * @param view
     */
    public void beginGudie(View view) {
        Intent intent = new Intent(this, EnterHelperActivity.class);
        // The boolean extra about_enter marks this launch as coming from the about screen.
        intent.putExtra("about_enter", true);
        startActivity(intent);
    }

}
