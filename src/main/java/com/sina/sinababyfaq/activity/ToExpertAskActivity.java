/*
 * Lets a logged-in user write up to 140 counted characters and send them as an expert question, an
 * answer, a comment or a repost, the kind coming from the "operate_type" extra. init reads the
 * extras, stores the kind as the send button's tag, sets the title and the prefilled text, and
 * wires a length counter and a clear-text dialog. sendButton builds the form fields for that tag
 * and posts them through WebApi with REQUEST_SEND_ASK; RequestComplete and RequestError pass the
 * outcome to handler, which toasts and finishes. Without a stored token, sendButton starts Weibo
 * SSO instead, and onActivityResult forwards the result to it.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.model.JsonResult;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.util.Const;
import com.sina.util.Setting;
import com.sina.util.SharedPreKeeper;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 想专家提问--Activity
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ToExpertAskActivity extends OtherMainBaseActivity implements AsyncRequest{

	/**
	 * 将输入的内容分享到微博上--type
	 */
	public static final int TYPE_ASK_SHARE = 101;

	/**
	 * 评论微博-type
	 */
	public static final int TYPE_ASK_COMMENT = 102;

	/**
	 * 想专家提问-type
	 */
	public static final int TYPE_ASK = 103;

	/**
	 * 回复-type
	 */
	public static final int TYPE_ANSWER = 104;
	
	/**
	 * 转发想专家回答的问题
	 */
	public static final int TYPE_ANSWER_SHARE = 105;
	
	/**
	 * 评论想专家回答的问题
	 */
	public static final int TYPE_ANSWER_COMMENT = 106;//回复之后评论该问题

	/**
	 * 发送请求的标识
	 */
	public static final String REQUEST_SEND_ASK = "request_send_ask";

	/**
	 * 显示Toast
	 */
	public static final int MSG_SHOWTOAST = 10;

	/**
	 * 转发分享功能时，微博内容的最大长度
	 */
	private static final int WEIBO_MAX_LENGTH = 140;

	/**
	 * 专家的UID
	 */
	public long _expertUid;

	/**
	 * 标识操作的方式
	 */
	public int _currentType;

	/**
	 * 微博Id
	 */
	public long _weiboId;

	/**
	 * 专家名称
	 */
	public String _expertName;

	/**
	 * 是否匿名
	 */
	private CheckBox _anonymousCheckBox;

	/**
	 * 显示等待进度
	 */
	public BufferProgressDialog _progressDialog = null;

	/**
	 * 新浪微博登录认证
	 */
	private SsoHandler _mSsoHandler;

	/**
	 * 输入的文本内容
	 */
	public EditText _contentEditText;

	/**
	 * 会诊ID
	 */
	public int _subjectId;

	// Created with the no-argument constructor while the activity is built, so it runs messages on
	// the thread that created the activity; the request callbacks hand their results to it instead
	// of touching views directly.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.MSG_SHOW_PROGRESS:
				_progressDialog = new BufferProgressDialog(ToExpertAskActivity.this);
				break;
			// Nulling the field after destroying the dialog makes a repeated hide message a no-op.
			case Const.MSG_HIDE_PROGRESS:
				if (_progressDialog != null) {
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
				break;
			case MSG_SHOWTOAST:
				MyApplication app = (MyApplication) getApplication();

				JsonResult result = (JsonResult) msg.obj;
				if (result != null) {
					// A code of 0 counts as success; any other code, or the null object posted by
					// RequestError, ends in the failure toast, and the screen then stays open.
					if (result.code == 0) {
						app.showToast("发送成功!");
						if (_currentType == TYPE_ASK) {
							Intent intent = new Intent(ToExpertAskActivity.this,
									AllAskAnswerActivity.class);
							intent.putExtra("type", SettingCenterActivity.TYPE_RELATIVE_ASKANSWER);
							intent.putExtra("subject_id", _subjectId);
							
							//向专家提问时，直接进入到被评论的界面，将用户输入的Content作为被评论的话题
							String encodeText = _contentEditText.getText().toString().trim();
							try {
								encodeText = URLEncoder.encode(encodeText, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							intent.putExtra("relative_text", encodeText);
							ToExpertAskActivity.this.startActivity(intent);
						}
						// Only a question opens AllAskAnswerActivity first; every successful send
						// finishes this screen, and comments also ask a live CommentListActivity,
						// when getInstance returns one, to reload its data.
						ToExpertAskActivity.this.finish();
						//若向专家回复某个答案之后在该(专家、某人)回答下评论--处理本地内存数据
						if(_currentType==TYPE_ASK_COMMENT || _currentType==TYPE_ANSWER_COMMENT){
							CommentListActivity commentActivity = CommentListActivity.getInstance();
							if(commentActivity!=null){
								commentActivity.refreshData();
							}
						}
					} else {
						app.showToast("发送失败!");
					}
				} else {
					app.showToast("发送失败!");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toexpert_ask);
		Utility.addContext(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SimpleDateFormat")
	private void init() {
		_contentEditText = (EditText) findViewById(R.id.ask_edittext); // 获取输入的内容信息
		// Focus drives the soft keyboard: gaining focus forces it open and losing focus hides it,
		// which is why backButton and sendButton call clearFocus.
		_contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					// 此处为得到焦点时的处理内容
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				} else {
					// 此处为失去焦点时的处理内容
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		_contentEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The remaining count and the button state follow the counted length: 30 shows 110
				// with the button enabled, 0 shows 140 with the button disabled, and 150 shows 10
				// in red with the button disabled.
				int len = Utility.calcuteTextLength(s.toString());// 得到输入长度
				Button operateButton = (Button) findViewById(R.id.operate_btn);
				TextView calcuteTextView = (TextView) findViewById(R.id.calcuteTextCount);
				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;// 得到剩余字数
					if (!operateButton.isEnabled()) {
						operateButton.setEnabled(true);
					}
					// The remainder equals the maximum only when the counted length is 0, so the
					// button enabled just above is turned off again for empty text.
					if (len == WEIBO_MAX_LENGTH) {
						operateButton.setEnabled(false);
					}
					calcuteTextView.setTextColor(getResources().getColor(R.color.item_main_title_black));
				} else {
					len = len - WEIBO_MAX_LENGTH;
					calcuteTextView.setTextColor(Color.RED);
					if (operateButton.isEnabled()) {
						operateButton.setEnabled(false);
					}
				}
				calcuteTextView.setText(String.valueOf(len));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		String content = null;
		Bundle bundle = getIntent().getExtras();
		// Without extras every field keeps its default of 0 or null, so the type matches no
		// branch: the checkbox is hidden, the title and text are not set, and sendButton later
		// posts nothing.
		if (bundle != null) {
			_expertUid = bundle.getLong("expert_uid"); // 获取专家的UID
			_currentType = bundle.getInt("operate_type");// 获取当前的操作类型
			_expertName = bundle.getString("expertName"); // 获取专家的名字
			content = bundle.getString("share_content");// 获取分享内容
			_subjectId = bundle.getInt("subject_id");// 获取当前记录的专家会诊ID
			_weiboId = bundle.getLong("weibo_id"); // 获取微博ID
		}
		_anonymousCheckBox = (CheckBox) findViewById(R.id.anonymousCheckBox);
		// The anonymous option is only offered, and only sent, for questions to an expert.
		if (_currentType == TYPE_ASK) {
			_anonymousCheckBox.setVisibility(View.VISIBLE);
		} else {
			_anonymousCheckBox.setVisibility(View.GONE);
		}
		// 根据不同的操作类型，获取或设置相关的信息
		Button operateButton = (Button) findViewById(R.id.operate_btn);
		// The operation kind travels on the send button's tag as a boxed Integer, which sendButton
		// reads back with a cast.
		operateButton.setTag(_currentType);
		TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);
		if (_currentType == TYPE_ASK_SHARE || _currentType == TYPE_ANSWER_SHARE) {
			topbarTitle.setText("转发");
			// Setting the text fires the TextWatcher, so the counter and the button state match
			// the prefilled content straight away.
			_contentEditText.setText(content);
		} else if (_currentType == TYPE_ASK_COMMENT || _currentType == TYPE_ANSWER_COMMENT) {
			topbarTitle.setText("评论");
		} else if (_currentType == TYPE_ASK) {
			topbarTitle.setText("向专家提问");
			String appStr = getExtraAppStr();
			// The question is prefilled with an @ mention of the expert and the pregnancy or baby
			// state from getExtraAppStr, followed by two spaces for the user's own words.
			_contentEditText.setText("向  @" + _expertName + " 提问：" + appStr + "  ");
		} else if (_currentType == TYPE_ANSWER) {
			topbarTitle.setText("回答");
		}
		//点击清空文本
		LinearLayout clearLayout=(LinearLayout)findViewById(R.id.clearTextLayout);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing asks for confirmation first; only the positive button empties the text,
				// and the negative button just closes the dialog.
				MyDialog dialog = new MyDialog(ToExpertAskActivity.this)
				.setTitle(R.string.login_check_title)
				.setMessage(R.string.ask_content_clear_msg);

				dialog.setPositiveButton(R.string.yes,new View.OnClickListener() {
					public void onClick(View v) {
						_contentEditText.setText("");
					}
				});
				dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					public void onClick(View v) {
					}
				}).create(null).show();
			}
		});
	}

	/**
	 * 根据孕期或宝宝信息获得当前的状态字符串
	 * 
	 * @return 返回准备怀孕、正在怀孕和已有宝宝的状态
	 */
	private String getExtraAppStr() {
		String appStr = "";
		// A state other than 0, 1 or 2 leaves the label as the empty string.
		int state = SharedPreKeeper.getCurrentJieduanState(this);
		// 准备状态
		if (state == 0) {
			appStr = "准备怀孕:";
		}
		// 正在怀孕的状态
		else if (state == 1) {
			// A missing or empty "edc_date" falls back to the plain pregnant label; otherwise the
			// parsed date is written as year, month and day with Chinese unit characters.
			SharedPreferences shared = getSharedPreferences("setting_center_info", 0); // 获取当前的设置信息
			if (shared != null) {
				String edcDate = shared.getString("edc_date", "");
				if (edcDate != null && edcDate.length() > 0) {
					Date date = Utility.dateFromString(edcDate); // 将预产期字符串转换成日期
					DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
					appStr = df.format(date);
					appStr = "预产期:" + appStr;
				} else {
					appStr = "正在怀孕:";
				}
			} else {
				appStr = "正在怀孕:";
			}
		}
		// 已有宝宝的状态
		else if (state == 2) {// 已有宝宝状态
			SharedPreferences shared = getSharedPreferences("setting_center_info", 0); // 获取当前的设置信息
			if (shared != null) {
				String birthDate = shared.getString("birth_date",""); // 获取宝宝的出生日期
				// Gender defaults to 1 when not stored; 1 and 2 pick the boy and girl words, and
				// any other value leaves the gender word empty.
				int gender = shared.getInt("gender", 1); // 获取当前宝宝的性别
				if (birthDate != null && birthDate.length() > 0) {
					// The birth date must be a dash-separated year-month-day string with three
					// numeric parts, and Utility.stringFromDate must give today in the same
					// layout, since both are split and parsed field by field.
					String[] birthDateParts = birthDate.split("-");
					int year = Integer.parseInt(birthDateParts[0]);
					int month = Integer.parseInt(birthDateParts[1]);
					int day = Integer.parseInt(birthDateParts[2]);
					Date currentDate = new Date(System.currentTimeMillis());
					String dateStr = Utility.stringFromDate(currentDate);
					String[] currentDateParts = dateStr.split("-");
					int currentYear = Integer.parseInt(currentDateParts[0]);
					int currentMonth = Integer.parseInt(currentDateParts[1]);
					int currentDay = Integer.parseInt(currentDateParts[2]);

					int extraYear = currentYear - year;
					int extraMonth = currentMonth - month;
					int extraDay = currentDay - day;
					String genderStr = "";
					if (gender == 1) {
						genderStr = "小帅哥";
					} else if (gender == 2) {
						genderStr = "小美女";
					}

					// 若大于一年，年龄=年+月
					if (extraYear > 0) {
						// Whole months are counted and one is taken off when the day of the month
						// is not yet reached: born day 20 of month 11, today day 5 of month 2 two
						// years later gives 2*12 - 9 = 15, minus 1 is 14, shown as 1 year and 2
						// months; a year or month part of zero is left out.
						int monthCounts = (extraYear * 12 + extraMonth);
						if (extraDay < 0) {
							monthCounts -= 1;
						}
						int years = monthCounts / 12;
						int months = monthCounts % 12;
						String yearStr = "";
						String monthStr = "";
						if (years > 0) {
							yearStr = String.format("%d岁", years);
						}
						if (months > 0) {
							monthStr = String.format("%d个月", months);
						}
						String yearMonthStr = String.format("%s%s,", yearStr, monthStr);
						appStr = String.format("已有宝宝:年龄%s性别:%s.",yearMonthStr, genderStr);
					}
					// 否则，若大于1个月，年龄=月+日
					else if (extraMonth > 0) {
						// Same year, born day 10 of month 3, today day 10 of month 5: the day
						// difference is 0, so this shows 2 months, as the branch above counts.
						if (extraDay >= 0) {
							appStr = String.format(
									"已有宝宝:年龄%d个月,性别:%s.", extraMonth,
									genderStr);
						} else {
							// Before the birth day of the month is reached a month is taken off:
							// born day 20 of month 3, today day 5 of month 5 gives 2 - 1 = 1
							// month.
							appStr = String.format("已有宝宝:年龄%d个月,性别:%s.",
									extraMonth - 1, genderStr);
						}
					}
					// 否则，若大于1天，年龄=日
					else if (extraDay > 0) {
						// Days are shown only within the same month of the same year; a birth date
						// of today or later gets the label without an age.
						appStr = String.format("已有宝宝:年龄%d天,性别:%s.",
								extraDay, genderStr);
					} else {
						// 不应该到这里，如果到这里，不显示年龄
						appStr = "已有宝宝:";
					}
				} else {
					appStr = "已有宝宝:";
				}
			} else {
				appStr = "已有宝宝:";
			}
		}

		return appStr;
	}

	/**
	 * 点击页面的返回按钮
	 * 
	 * @param v
	 */
	public void backButton(View v) {
		// Clearing focus first makes the focus listener hide the soft keyboard before the screen
		// closes.
		_contentEditText.clearFocus();// 使文本控件失去焦点
		finish();
	}

	/**
	 * 点击页面的发送按钮
	 * 
	 * @param v
	 */
	public void sendButton(View v) {
		// A null token means the user has not logged in, and the SSO branch at the end runs
		// instead; that branch starts authorization but sends nothing.
		Token xmlToken = MainActivity.getXmlToken(this);
		if (xmlToken != null) {
			MyApplication app = (MyApplication) getApplication();
			int tag = (Integer) v.getTag();
			String content = _contentEditText.getText().toString().trim();
			if (content.length() > 0) {
				// 判断文本长度是否超过140
				if (Utility.calcuteTextLength(content) > WEIBO_MAX_LENGTH) {
					app.showToast("字数太长，请不要超过" + WEIBO_MAX_LENGTH + "个字!");
				} else {
					// Every request carries the access token and is_android set to "1"; the
					// remaining fields depend on the tag, and anonymous is added only when the box
					// is checked, otherwise it is left out.
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("access_token",xmlToken.getToken());
					data.put("is_android", "1");
					// 当前操作为想专家提问
					if (tag == TYPE_ASK) {
						data.put("uid",xmlToken.getUuidString());
						data.put("expert_uid",String.valueOf(_expertUid));
						data.put("text", content);
						// 是否匿名
						if (_anonymousCheckBox.isChecked()) {
							data.put("anonymous",String.valueOf(1));
						}
					}
					// 当前操作为评论
					if (tag == TYPE_ASK_COMMENT || tag == TYPE_ANSWER_COMMENT) {
						data.put("id",String.valueOf(_weiboId));
						data.put("comment", content);
					}
					// 当前操作为转发
					if (tag == TYPE_ASK_SHARE || tag == TYPE_ANSWER_SHARE) {
						data.put("id",String.valueOf(_weiboId));
						data.put("status", content);
					}
					// 当前操作为回答专家
					if (tag == TYPE_ANSWER) {
						// For an answer, uid carries the expert's UID and replyid carries the
						// Weibo ID from the extras.
						data.put("sid",String.valueOf(_subjectId));
						data.put("uid",String.valueOf(_expertUid));
						data.put("status", content);
						data.put("replyid", String.valueOf(_weiboId));
					}

					// The endpoint is chosen by the same tag, so a tag that matches no kind posts
					// nothing; REQUEST_SEND_ASK is passed as the context so the callbacks can
					// recognise this request.
					if (tag == TYPE_ASK_SHARE || tag == TYPE_ANSWER_SHARE) {
						WebApi.postData(Setting.getHttpAPIV2_RepostWeibo(),data, this,REQUEST_SEND_ASK);
					} else if (tag == TYPE_ASK_COMMENT || tag == TYPE_ANSWER_COMMENT) {
						WebApi.postData(Setting.getHttpAPIV2_CommentWeibo(),data, this,REQUEST_SEND_ASK);
					} else if (tag == TYPE_ASK) {
						WebApi.postData(Setting.getHttpAPI_QuizeAdd(), data,this, REQUEST_SEND_ASK);
					} else if (tag == TYPE_ANSWER) {
						WebApi.postData(Setting.getExpertAnswerQuestion(), data,this, REQUEST_SEND_ASK);
					}
					_contentEditText.clearFocus(); // 是文本框不在抢占焦点
				}
			} else {
				app.showToast("请输入内容...");
			}
		} else {
			_mSsoHandler = new SsoHandler(this, MainActivity.mWeibo); // 进行新浪微博登录
			_mSsoHandler.authorize(new CustomAuthDialogListener(this));
		}
	}

	@Override
	public void RequestComplete(Object context, Object data) {
		// Results for any other context are ignored.
		if (context.equals(REQUEST_SEND_ASK)) {
			Message msg = new Message();
			msg.what = MSG_SHOWTOAST;
			msg.obj = data;
			this.handler.sendMessage(msg);
		}

	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		if (context.equals(REQUEST_SEND_ASK)) {
			Message msg = new Message();
			msg.what = MSG_SHOWTOAST;
			// The null object makes the handler show the failure toast.
			msg.obj = null;
			this.handler.sendMessage(msg);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 当_mSsoHandler即sina的客户端登录认证被实例化之后，需要调用此函数
		 */
		if (_mSsoHandler != null) {
			_mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
