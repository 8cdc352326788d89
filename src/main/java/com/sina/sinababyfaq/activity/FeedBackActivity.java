/*
 * Sends the user's feedback text as a status post to the feedback URL and reports the result in a
 * toast. The submit button checks the network and loads the stored login token through
 * MainActivity.getXmlToken. It then builds the status text with the app version and posts it
 * through WebApi, with this activity as the callback and REQUEST_SUBMIT as the request tag. Both
 * callbacks hand a MSG_SHOWTOAST message to the handler, which closes the screen only when the
 * submission succeeded.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.util.Setting;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends OtherMainBaseActivity implements AsyncRequest {
	public static final String REQUEST_SUBMIT = "request_submit";
	public static final int MSG_SHOWTOAST = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		// Registered with Utility here and removed again in onDestroy, so the two calls stay
		// paired.
		Utility.addContext(this);
		init();
	}

	private void init() {
		final EditText contentText = (EditText) findViewById(R.id.feedContentContent);
		Button feedback = (Button) findViewById(R.id.submit);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication app = ((MyApplication) getApplication());
				if (!Utility.checkNetwork()) {
					app.showToast("请检查网络!");
				} else {
					final Token xmlToken = MainActivity
							.getXmlToken(FeedBackActivity.this);
					// When no login is stored, getXmlToken returns null and the click does
					// nothing, not even a toast.
					if (null != xmlToken) {
						String contentStr = contentText.getText().toString()
								.trim();
						// The text is trimmed first, so input made only of whitespace counts as
						// empty and shows the "please enter content" toast.
						if (contentStr.length() > 0) {
							String packageName = getPackageName();
							String version = "";
							// If the package lookup fails, version stays "" and the status still
							// goes out with an empty version.
							try {
								version = getPackageManager().getPackageInfo(
										packageName, 0).versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// With version 1.2 and text hi, the status becomes the fixed prefix,
							// then ",版本:1.2", then ":hi".
							String feedbackString = String
									.format("@育儿专家问答#育儿专家问答意见反馈#,版本:%s",
											version);
							StringBuffer feedBackContent = new StringBuffer(
									feedbackString);
							String contentMsg = String.format(":%s", contentStr);
							feedBackContent.append(contentMsg);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("status", feedBackContent.toString());
							params.put("access_token", xmlToken.getToken());
							params.put("uid", xmlToken.getUuidString());
							params.put("is_android", "1");
							// The REQUEST_SUBMIT tag comes back as the context argument of
							// RequestComplete or RequestError, which is how those callbacks
							// recognise this request.
							WebApi.postDataReturnObj(Setting.getFeedbackUrl(),
									params, FeedBackActivity.this,
									REQUEST_SUBMIT);
						} else {
							app.showToast("请输入内容!");
						}

					}
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);

	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void backButton(View v) {
		finish();
	}

	@Override
	public void RequestComplete(Object context, Object returnVal) {
		// The result is passed through the handler so that the toast and finish() run on the main
		// thread that created the handler, not on the thread that delivered the callback.
		Message msg = new Message();
		if (context.equals(REQUEST_SUBMIT)) {
			JSONObject obj = (JSONObject) returnVal;
			msg.obj = obj;
			msg.what = MSG_SHOWTOAST;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object context, int error, String message) {
		Message msg = new Message();
		if (context.equals(REQUEST_SUBMIT)) {
			// A null obj is what the handler treats as failure, so every request error ends in the
			// failure toast.
			msg.obj = null;
			msg.what = MSG_SHOWTOAST;
			handler.sendMessage(msg);
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_SHOWTOAST:
				MyApplication app = ((MyApplication) getApplication());
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					String contentStr = "";
					try {
						contentStr = obj.getString("text");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success needs a non-empty "text" field in the response. If the key is
					// missing, getString throws, contentStr stays "", and the failure toast is
					// shown.
					if (contentStr.length() > 0) {
						app.showToast("提交成功!");
						finish();
					} else {
						app.showToast("提交失败!");
					}
				} else {
					app.showToast("提交失败!");
				}
				break;
			default:
				break;

			}

		}
	};
}
