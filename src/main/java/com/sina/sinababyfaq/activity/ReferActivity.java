/*
 * Shows one guide page for each stage of pregnancy or child age, built from JSON text read from
 * the app's files directory or, failing that, from the bundled assets. The page index arrayIndex
 * picks a name from taskFiles. checkSettingDate derives that index from the stage and date saved
 * in settings, and buttons or horizontal flings move it by one. getFile loads the page and passes
 * the parsed JSON to initview, which builds the section views and, for pages 0 to 40, a checklist
 * whose ticks come from the Task table via getTask. An update-list request started in onCreate and
 * each file download it triggers complete through RequestComplete into the handler, which writes
 * the downloaded text into the files directory so later page loads read it.
 */
package com.sina.sinababyfaq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.adapter.TaskReferAdapter;
import com.sina.model.OneTask;
import com.sina.model.Summary;
import com.sina.model.SuperLink;
import com.sina.model.Task;
import com.sina.model.TaskDb;
import com.sina.model.TaskRefer;
import com.sina.model.TaskRefertTag;
import com.sina.model.UpdateFile;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.DBHelper;
import com.sina.util.SharedPreKeeper;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReferActivity extends MainTabBaseActivity implements AsyncRequest, DynamicListView.DynamicListViewListener
{
	/**
	 * Container for the current page's section items, set in initview and also appended to by
	 * addTaskLayout, so initview must assign it before addTaskLayout runs.
	 */
	LinearLayout linearLayout;
	private TaskReferAdapter taskReferAdapter = null;


	// 主体列表
	ArrayList<TaskRefer> taskArrayList = null;

	/**
	 * Checklist groups parsed from the bundled task.json; addTaskLayout reads entry arrayIndex, so
	 * the list must hold at least 41 entries for the pregnancy pages.
	 */
	ArrayList<Task> taskjsonArrayList = null;

	/**
	 * Page name without the ".txt" suffix that getFile loads next.
	 */
	private String taskFileNameString = null;
	/**
	 * Page name last derived from settings; onResume compares a new result against it to tell
	 * whether the saved date changed.
	 */
	private String userDate = null;

	/**
	 * Reloads the checklist groups from task.json and the ticked items from the Task table;
	 * addTaskLayout reads both. If the table has no rows, the earlier list is cleared so old ticks
	 * do not stay shown. If the database is null, taskDbs keeps its earlier value. Any failure is
	 * only printed.
	 */
	public void getTask()
	{
		InputStream inputStream;
		String fileName = "task.json";
		try
		{
			inputStream = getResources().getAssets().open(fileName);
			// Reads the whole asset in one call, sized by available().
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			String jsonString = EncodingUtils.getString(buffer, "UTF-8");

			JSONTokener json = new JSONTokener(jsonString);
			JSONObject root = (JSONObject) json.nextValue();
			JSONArray taskArray = root.getJSONArray("task");
			taskjsonArrayList = Task.parseTask(taskArray);
		    DBHelper database = DBHelper.getInstance("main.db");
		    if(database != null)
		    {
		    	String sql = String.format("select * from Task");
		    	ArrayList<HashMap<String, Object>> result = database.query(sql);
		    	// The rows are already copied into result, so closing the database before they are
		    	// parsed is fine.
		    	database.close();
		    	
		    	if(result.size() != 0)
		    	{
		    		taskDbs = TaskDb.getTaskQueryResult(result); 	
		    	}
		    	else
		    	{
		    		if(taskDbs != null)
		    		{
		    			taskDbs.clear();
		    		}

		    	}

		    }

		    
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static final String REQUEST_UPDATEFILES = "request_updatefiles";
	public static final String REQUEST_DOWNLOADFILE = "request_downloadfile";

	/**
	 * Asset folder that holds the bundled page files.
	 */
	public static final String TUTORFILESDIR = "tutorfiles";
	
    /**
     * 121 page names, indexed by arrayIndex: 0–40 pregnancy weeks, 41–88 the first year in weeks
     * (month m, week w at 40 + m*4 + w), 89–112 months of years one and two, 113–116 quarters of
     * year three, and 117–120 half years of years four and five.
     */
    private String[] taskFiles = { "y0", "y1", "y2", "y3", "y4", "y5", "y6", "y7",
    		"y8", "y9", "y10", "y11", "y12", "y13", "y14",
    		"y15", "y16", "y17", "y18", "y19", "y20", "y21",
    		"y22", "y23", "y24", "y25", "y26", "y27",
    		"y28", "y29", "y30", "y31", "y32", "y33", "y34",
    		"y35", "y36", "y37", "y38", "y39", "y40",
    		"0m1w", "0m2w", "0m3w", "0m4w", 
    		"1m1w", "1m2w", "1m3w", "1m4w", 
    		"2m1w", "2m2w", "2m3w", "2m4w",
    		"3m1w", "3m2w", "3m3w", "3m4w", 
    		"4m1w", "4m2w", "4m3w", "4m4w", 
    		"5m1w", "5m2w", "5m3w", "5m4w", 
    		"6m1w", "6m2w", "6m3w", "6m4w",
    		"7m1w", "7m2w", "7m3w", "7m4w", 
    		"8m1w", "8m2w", "8m3w", "8m4w", 
    		"9m1w", "9m2w", "9m3w", "9m4w", 
    		"10m1w", "10m2w", "10m3w", "10m4w",
    		"11m1w", "11m2w", "11m3w", "11m4w",
    		"1y1m", "1y2m", "1y3m", "1y4m", "1y5m", "1y6m",
    		"1y7m", 	"1y8m", "1y9m", "1y10m", "1y11m", "1y12m", 
    		"2y1m", "2y2m", "2y3m", "2y4m", "2y5m", "2y6m",	"2y7m",
    		"2y8m", "2y9m", "2y10m", "2y11m", "2y12m", 
    		"3y1m", 	"3y4m", 	"3y7m",	"3y10m",
    		"4y1m", "4y7m",
    		"5y1m", "5y7m",
    		};
    
    /**
     * Current position in taskFiles. checkSettingDate, the two buttons and onResume change it, and
     * getFile and initview read it.
     */
    private int arrayIndex = 0;

	private GestureDetector gDetector;
	/**
	 * Rows of the Task table marking ticked checklist items; null until the table first returns
	 * rows.
	 */
	private ArrayList<TaskDb> taskDbs = null;

	/**
	 * Starts the update-list request, loads checklist data, then shows page y0, or the page
	 * derived from settings when a token is stored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_refer);

		Utility.addContext(this);

		WebApi.getUpdateFilesList(this, REQUEST_UPDATEFILES);
		getTask();

		taskFileNameString = taskFiles[0];
		Token xmlToken = MainActivity.getXmlToken(this);

		if (null != xmlToken)
		{
			// 如果用户已经登录
			// 首先读取存放在本地的配置文件

			userDate = checkSettingDate();
			if (userDate != null)
			{
				taskFileNameString = userDate;
			}
		}

		getFile(taskFileNameString);
		

	}

	/**
	 * Reloads the ticks and recomputes the settings page on every return to the screen.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		getTask();
		
		Token xmlToken = MainActivity.getXmlToken(this);

		if (null != xmlToken)
		{
			// 如果用户已经登录
			// 首先读取存放在本地的配置文件

			int tmpIndex = arrayIndex;
			String tempDate = checkSettingDate();
			if (tempDate != null && !tempDate.equals(userDate))
			{
				userDate = tempDate;
				taskFileNameString = userDate;
			}
			else
			{
				arrayIndex = tmpIndex;
			}
			
		}
		getFile(taskFileNameString);
		
	}
	
	/**
	 * Enables the previous and next buttons for the index bounds, then opens "<name>.txt" and
	 * renders it. A null name falls back to y0. Any read or parse failure is logged with the file
	 * name and leaves the current views as they were.
	 */
	public void getFile(String fileName)
	{
		JSONObject root;

		if (fileName == null)
		{
			fileName = "y0";
		}

		
		ImageButton preButton = (ImageButton) findViewById(R.id.last);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		
		if(arrayIndex == 0)
		{
			preButton.setEnabled(false);
			nextButton.setEnabled(true);
		}
		else if(arrayIndex == 120)
		{
			nextButton.setEnabled(false);
			preButton.setEnabled(true);
		}
		else
		{
			preButton.setEnabled(true);
			nextButton.setEnabled(true);
		}
		try
		{

			fileName = String.format("%s.txt", fileName);
			String upFileName = null;

			InputStream inputStream;
			// The returned directory is not used; the search below goes through fileList().
			getFilesDir();
			String[] allFileStrings = this.fileList();
			boolean isDataExistFile = false;

			for (int i = 0; i < allFileStrings.length; i++)
			{
				String compareString = allFileStrings[i];
				if (fileName.equalsIgnoreCase(compareString))
				{
					isDataExistFile = true;
					fileName = compareString;
					break;
				}
			}

			// A downloaded copy in the files directory takes precedence over the bundled asset
			// with the same name. The name match ignores case, and the copy opens by its own name.
			if (isDataExistFile == true)
			{
				// 从本地文件中读取
				inputStream = openFileInput(fileName);
			}
			else
			{
				// 从资源中读取
				upFileName = String.format("%s/%s",TUTORFILESDIR, fileName);
				inputStream = getResources().getAssets().open(upFileName);
			}

			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			String jsonString = EncodingUtils.getString(buffer, "UTF-8");

			root = new JSONObject(jsonString);
			initview(root);
		}

		catch (Exception e)
		{
			Log.e("CXF", "JSON格式错误" + fileName);
			e.printStackTrace();
		}

	}

	/**
	 * Steps back one page, stopping at index 0, and always scrolls to the top. The gesture
	 * listener also calls it with a null view.
	 */
	public void lastButton(View v)
	{
		if (arrayIndex > 0)
		{
			--arrayIndex;

            taskFileNameString = taskFiles[arrayIndex];
			getFile(taskFileNameString);
		}
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.scrollTo(0, 0);

	}

	/**
	 * Steps forward one page up to index 120, the last entry of taskFiles, and always scrolls to
	 * the top.
	 */
	public void nextButton(View v)
	{

		if (arrayIndex < 120)
		{
			++arrayIndex;

            taskFileNameString = taskFiles[arrayIndex];
			getFile(taskFileNameString);
		}
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.scrollTo(0, 0);

	}

	public void taskButton(View v)
	{
		Intent intent = new Intent(this, AllTaskActivity.class);
		startActivity(intent);
	}

	/**
	 * Collects the views of one inflated section item while initview fills it.
	 */
	static class ViewHolder {

		TextView title;

		TextView summary;
		LinearLayout summaryTextLayout;
		LinearLayout taskTagLayout;
	}

	/**
	 * Fills the header from the page JSON, replaces every section item in the list container, and
	 * appends the checklist for pregnancy pages. Each section shows exactly one of three forms,
	 * tested in order: the first second-level summary if that list is non-null and non-empty, else
	 * secondText on three lines, else a row for each tag.
	 */
	public void initview(JSONObject jsonObject) throws JSONException
	{
		TextView headerTextView;
		TextView summTextView;
		LinearLayout lineLayout;

		// 读取数据
		TaskRefer taskRefer = TaskRefer.parseTaskReferHeader(jsonObject);
		
		headerTextView = (TextView) findViewById(R.id.headertext);
		headerTextView.setText(taskRefer.title);

		
		summTextView = (TextView) findViewById(R.id.summary_text);
		// Expects the header to carry at least one summary; only the first is shown, and a tap
		// passes the whole parsed page to the detail screen.
		summTextView.setText(taskRefer.summaryArrayList.get(0).pString);
		
		summTextView.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(ReferActivity.this, TaskReferDetailActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("taskrefer", taskRefer);
						intent.putExtras(data);
						
						startActivity(intent);
					}
				});
		
		JSONArray taskArray = null;
		try
		{
			taskArray = jsonObject.getJSONArray("section");

		}
		catch (JSONException e3)
		{
			e3.printStackTrace();
		}

		taskArrayList = new ArrayList<TaskRefer>();

		for (int i = 0; i < taskArray.length(); i++)
		{
			taskArrayList.add(TaskRefer.parseTaskReferBody(taskArray.getJSONObject(i)));

		}

		lineLayout = (LinearLayout) findViewById(R.id.lineLayout);

		lineLayout.setLongClickable(true);
		
		// A new detector is made on every page load; touches on the layout are passed to it so
		// flings turn the page.
		gDetector = new GestureDetector(this, gestureListener);
		lineLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});

        
        
		
		linearLayout = (LinearLayout) findViewById(R.id.listLinearLayout);
		// Clears the previous page's items before adding this page's items.
		linearLayout.removeAllViews();

		for (int i = 0; i < taskArrayList.size(); i++)
		{
			View itemView = View.inflate(this, R.layout.taskrefer_item, null);
			ViewHolder holder = new ViewHolder();

			TextView title = (TextView) itemView.findViewById(R.id.title);
			holder.title = title;

			TextView summary = (TextView) itemView.findViewById(R.id.only_summary_text);
			holder.summary = summary;

			LinearLayout summaryTextLayout = (LinearLayout) itemView.findViewById(R.id.summary_text_linearlyout);
			holder.summaryTextLayout = summaryTextLayout;

			LinearLayout taskTagLayout = (LinearLayout) itemView.findViewById(R.id.task2_layout);
			holder.taskTagLayout = taskTagLayout;

			itemView.setTag(holder);

			final TaskRefer group = taskArrayList.get(i);
			holder.title.setText(group.secondTitle);
            
			// A non-null but empty summary list shows nothing, and secondText and tags are not
			// tried.
			if(group.secondsummaryArrayList != null)
			{
				if (group.secondsummaryArrayList.size() > 0)
				{
					RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.summarlayout);
					layout.setVisibility(View.VISIBLE);
					
					View childView = View.inflate(this, R.layout.summary_text_item, null);
					TextView summary_textTextView = (TextView) childView.findViewById(R.id.summary_text);
					Summary summary2 = group.secondsummaryArrayList.get(0);
					summary_textTextView.setText(summary2.pString);
					
					
					childView.setOnClickListener(new View.OnClickListener()
					{			
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(ReferActivity.this, TaskReferAllDetailActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("taskrefer", group);
							intent.putExtras(data);
										
							startActivity(intent);
						}
					});
					holder.summaryTextLayout.addView(childView);	
				}
			}
			else if(group.secondText != null)
			{
				RelativeLayout layoutText = (RelativeLayout) itemView.findViewById(R.id.summary_text_only);
				layoutText.setVisibility(View.VISIBLE);
				
				holder.summary.setLines(3);
				
				holder.summary.setText(group.secondText);
				holder.summary.setOnClickListener(new View.OnClickListener()
				{				
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(ReferActivity.this, TaskReferAllDetailActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("taskrefer", group);
						intent.putExtras(data);
									
						startActivity(intent);
					}
				});
			}
			else
			{
				if (group.taskRefertTagArrayList.size() > 0)
				{
					holder.taskTagLayout.setVisibility(View.VISIBLE);
					
					// 加入当前节点的子节点
					for (int j = 0; j < group.taskRefertTagArrayList.size(); j++)
					{
						View childView = View.inflate(this, R.layout.task_tag_item, null);

						TextView summary_textTextView = (TextView) childView.findViewById(R.id.summary_text);

						final TaskRefertTag taskRefertTag = group.taskRefertTagArrayList.get(j);
						summary_textTextView.setText(taskRefertTag.tagTitle);
						
						
						// The first text entry's url decides the tap target: without one, the tag
						// itself opens in the detail screen; with one, a linked page is loaded and
						// opened.
						if(taskRefertTag.tagTextArrayList.get(0).url == null)
						{
							childView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(ReferActivity.this, TaskReferDetailActivity.class);
									Bundle data = new Bundle();
									data.putSerializable("taskrefertag", taskRefertTag);
									intent.putExtras(data);
									
									startActivity(intent);
								}
							});
						}
						else
						{
							// 带有链接
							childView.setOnClickListener(new View.OnClickListener()
							{	
								@Override
								public void onClick(View v)
								{
						            InputStream inputStream = null;
						            // The link's page file name is its URL-encoded form plus
						            // ".txt". The handler saves downloaded ".txt" files under a
						            // URL-encoded name too, and the comparison below ignores case.
						            String fileName = URLEncoder.encode(taskRefertTag.tagTextArrayList.get(0).url);
						            fileName = String.format("%s.txt", fileName).toLowerCase();
						            String[] allFileStrings = fileList();
						            boolean isDataExistFile = false;

									for (int i = 0; i < allFileStrings.length; i++)
									{
										String compareString = allFileStrings[i];
										if (fileName.equalsIgnoreCase(compareString))
										{
											isDataExistFile = true;
											fileName = compareString;
											break;
										}
									}
									
									
									if (isDataExistFile == true)
									{
										try
										{
											inputStream = openFileInput(fileName);
										}
										catch (FileNotFoundException e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										try
										{
											// Bundled link pages live in the "linkfiles" asset
											// folder.
											String upFileName = String.format("linkfiles/%s", fileName);
											inputStream = getResources().getAssets().open(upFileName);
										}
										catch (IOException e)
										{
											e.printStackTrace();
										}
									}
									
									// If neither source opened, the tap does nothing.
									if (inputStream != null)
									{
										//读取文件
										int length = 0;
										try
										{
											length = inputStream.available();
										}
										catch (IOException e1)
										{
											e1.printStackTrace();
										}
										byte[] buffer = new byte[length];
										try
										{
											inputStream.read(buffer);
											inputStream.close();
										}
										catch (IOException e1)
										{
											e1.printStackTrace();
										}
										String jsonString = EncodingUtils.getString(buffer, "UTF-8");

										JSONTokener json = new JSONTokener(jsonString);
										JSONObject root;
										try
										{
											root = (JSONObject) json.nextValue();
											// The parsed link page goes to the detail screen under
											// the "superlink" key.
											SuperLink superLink = SuperLink.parseLinkJson(root);
											
											Intent intent = new Intent(ReferActivity.this, TaskReferDetailActivity.class);
											Bundle data = new Bundle();
											data.putSerializable("superlink", superLink);
											intent.putExtras(data);
											
											startActivity(intent);
											
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
								}
							});
						}
						holder.taskTagLayout.addView(childView);
					}

				}	
			}
			
			linearLayout.addView(itemView);

		}
		
		// 加入任务布局
		if(arrayIndex <= 40)
		{
			addTaskLayout();
		}

	}

	/**
	 * Appends the checklist group for the current index. It ticks each item whose group id and
	 * item id match a stored TaskDb row. The separator line under the last item is hidden.
	 */
	public void addTaskLayout()
	{
		View taskItemView = View.inflate(this, R.layout.task_item, null);

		TextView title = (TextView) taskItemView.findViewById(R.id.title);
		LinearLayout taskItemLinearLayout = (LinearLayout) taskItemView.findViewById(R.id.itemlinerlayout);


		final Task group = taskjsonArrayList.get(arrayIndex);
		title.setText(group.name);

		for (int i = 0; i < group.oneTaskArrayList.size(); i++)
		{
			View childView = View.inflate(this, R.layout.oneweek_task_item, null);

			TextView taskname = (TextView) childView.findViewById(R.id.taskname);
			ImageView cut_lineView = (ImageView) childView.findViewById(R.id.cut_line);

			
			
			final OneTask oneTask = group.oneTaskArrayList.get(i);
			taskname.setText(oneTask.name);

			if (i == group.oneTaskArrayList.size() - 1)
			{
				cut_lineView.setVisibility(View.INVISIBLE);
			}
			
			CheckBox checkbox = (CheckBox) childView.findViewById(R.id.taskCheckBox);
			if (taskDbs != null)
			{
				// The loop only sets ticks and never clears them, which works because each
				// checkbox is newly inflated.
				for (int j = 0; j < taskDbs.size(); j++)
				{
					TaskDb taskDb = taskDbs.get(j);
					if ((group.id == taskDb.id) && (oneTask.itemId == taskDb.itemId))
					{
						checkbox.setChecked(true);
					}
				}
			}

			checkbox.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
					// Saves the change, then reloads taskDbs so the next rendering of this page
					// shows it.
					TaskDb.checkBoxSelect(group.id, oneTask.itemId);
					getTask();
				}
			});

			
			childView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ReferActivity.this, TaskReferDetailActivity.class);
					
					Bundle data = new Bundle();
					data.putSerializable("taskitem", oneTask);
					intent.putExtras(data);
					
					
					startActivity(intent);
				}
			});


			taskItemLinearLayout.addView(childView);

		}

		linearLayout.addView(taskItemView);

	}

	/**
	 * Works out the page for the saved stage and sets arrayIndex to match as a side effect. State
	 * 0 gives y0. State 1 uses the due date, and state 2 uses the birth date, both as
	 * "year-month-day" strings. With any other state or an empty date it returns null and leaves
	 * arrayIndex unchanged.
	 */
	public String checkSettingDate()
	{
		String fileStrng = null;
		int state = SharedPreKeeper.getCurrentJieduanState(this);

		if (state == 0)
		{
			fileStrng = taskFiles[0];
			arrayIndex = 0;

		}
		else if (state == 1)
		{
			// 进行针对孕期的判断
			SharedPreferences sp = getSharedPreferences("setting_center_info", MODE_PRIVATE);

			if (sp != null)
			{
				String edcDate = sp.getString("edc_date", "");
				if (edcDate != null && edcDate.length() > 0)
				{
					String[] array = edcDate.split("-");
					int year = Integer.parseInt(array[0]);
					int month = Integer.parseInt(array[1]);
					int day = Integer.parseInt(array[2]);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

					Date date1 = null;

					String month1String = null;

					if (month < 10)
					{
						month1String = String.format("0%d", month);
					}
					else
					{
						month1String = Integer.toString(month);
					}

					String expectString = String.format("%d%s%d", year, month1String, day);

					try
					{
						date1 = sdf.parse(expectString);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}

					Date currentDate = new Date(System.currentTimeMillis());

					GregorianCalendar cal1 = new GregorianCalendar();
					GregorianCalendar cal2 = new GregorianCalendar();

					cal1.setTime(currentDate);
					cal2.setTime(date1);

					// Whole days until the due date, because the long division truncates before
					// the result widens to double.
					double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
							/ (1000 * 3600 * 24);
					
					// Pregnancy week, rounded up, counting from 280 days before the due date. With
					// 70 days left: 210 / 7 = 30 exactly, so week 30. With 73 days left: 207 / 7 =
					// 29.57, truncated to 29, and the remainder bumps it to 30.
					int week = (int) ((280.0 - dayCount) / 7.0);
			    	if(((280.0 - dayCount) % 7.0) > 0)
			    	{
			    		++week;
			    	}
			    	
			    	// A due date already passed makes the week exceed 40, so it is held at the
			    	// last pregnancy page.
			    	if(week > 40)
			    	{
			    		week = 40;
			    	}

					fileStrng = taskFiles[week];

			    	arrayIndex = week;
					
				}

			}

		}
		else if (state == 2)
		{
			SharedPreferences sp = getSharedPreferences("setting_center_info", MODE_PRIVATE);

			if (sp != null)
			{
				String birthDate = sp.getString("birth_date", "");
				if (birthDate != null && birthDate.length() > 0)
				{
					String[] array = birthDate.split("-");
					int year = Integer.parseInt(array[0]);
					int month = Integer.parseInt(array[1]);
					int day = Integer.parseInt(array[2]);

					String dateStr = Utility.stringFromDate(new Date(System.currentTimeMillis()));
					array = dateStr.split("-");
					final int currentYear = Integer.parseInt(array[0]);
					final int currentMonth = Integer.parseInt(array[1]);
					final int currentDay = Integer.parseInt(array[2]);

					int year2 = currentYear - year;
					int month2 = currentMonth - month;
					int day2 = currentDay - day;

					// Age in whole months. If today's day is earlier in the month than the birth
					// day, one month is borrowed as 30 days. For example, a day difference of −5
					// becomes 25 days and one fewer month.
					int allMonth = year2 * 12 + month2;
					
					if(day2 < 0)
					{
						--allMonth;
						day2 += 30;
					}

					
					year2 = allMonth / 12;
					month2 = allMonth % 12;

					if(year2 < 1)
					{
						String monthString = String.format("%dm", month2);
						// Week within the month from the leftover days, capped at 4. With 7 months
						// and 10 days: 10 / 7 + 1 = 2, giving "7m2w" at index 39 + 28 + 2 + 1 =
						// 70.
						int week = day2 / 7 + 1;
						if(week > 4)
						{
							week = 4;
						}
						
						String weekString = String.format("%dw", week);
						fileStrng = String.format("%s%s", monthString, weekString);
						
						arrayIndex = 39 + month2 * 4 + week + 1;
					}
					else if(year2 >= 1 && year2 < 3)
					{
						// Months are shown 1-based. An age of 14 months gives year 1, month 2, so
						// "1y3m" at index 40 + 48 + 0 + 3 = 91.
						String yearString = String.format("%dy%dm", year2, month2 + 1);
						fileStrng = yearString;
						
						arrayIndex = 40 + 48 + (year2 - 1) * 12 + (month2 + 1);
					}
					else if(year2 == 3)
					{
						// Year three has one page per quarter, at indices 113–116.
						month2 += 1;

						if (month2 >= 1 && month2 <= 3)
						{
							fileStrng = "3y1m";
							arrayIndex = 113;
						}
						else if (month2 >= 4 && month2 <= 6)
						{
							fileStrng = "3y4m";
							arrayIndex = 114;
						}
						else if (month2 >= 7 && month2 <= 9)
						{
							fileStrng = "3y7m";
							arrayIndex = 115;
						}
						else
						{
							fileStrng = "3y10m";
						    arrayIndex = 116;					
						}
					}
					else if (year2 >= 4 && year2 < 6)
					{
						// Years four and five have two pages each, starting at months 1 and 7; for
						// example year 5, month 8 gives "5y7m" at index 120. From six years on, no
						// branch matches and null is returned.
						month2 += 1;
						
						if(month2 >= 1 && month2 <= 6)
						{
							String yearString = String.format("%dy%dm", year2, 1);
							fileStrng = yearString;
							arrayIndex = 40 + 24  + 48 + 4 + (year2 - 4) * 2 +  1; 
						}
						else
						{
							String yearString = String.format("%dy%dm", year2, 7);
							fileStrng = yearString;
							arrayIndex = 40 + 24  + 48 + 4 + (year2 - 4) * 2 +  2;
						}
						
						
						
					}
						
					
				}
				
			}
			
		}


		return fileStrng;

	}

    /**
     * Writes text as UTF-8, replacing any earlier content of the file. A failed write deletes the
     * file.
     */
    public void print(String fileName, String text) throws java.io.FileNotFoundException, java.io.UnsupportedEncodingException
    {
         FileOutputStream fos= new FileOutputStream(fileName);
         byte[] content=text.getBytes("UTF8");
         try
         {
             fos.write(content);
         }
         catch (IOException e)
         {
             e.printStackTrace();
             // A part-written page would be read in place of the bundled one.
             new File(fileName).delete();
         }
              
         // Closing is attempted even after a failed write.
         try
         {
             fos.close();
         }
         catch (IOException e)
         {
             e.printStackTrace();
         }
    }
    
    /**
     * Removes this activity from the context list that onCreate added it to.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
		Utility.removeContext(this);
    }

	/**
	 * Called when a WebApi request finishes. The context tells the requests apart: the two
	 * constants, or otherwise the URL that the handler passed as context for a file download. The
	 * result is posted to the handler, so the handling runs on the thread whose looper the handler
	 * was created with.
	 */
	@Override
	public void RequestComplete(Object context, Object data)
	{
		Message msg = new Message();
		if (context.equals(REQUEST_UPDATEFILES))
		{
			msg.what = MSG_UODATELIST;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if (context.equals(REQUEST_DOWNLOADFILE))
		{
			msg.what = MSG_DOWNLOADFILE;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else
		{
			// 下载文件内容
			msg.what = MSG_DOWNLOADFILE;

			// Download results carry their URL, which the handler needs to name the saved file.
			Bundle bundle = new Bundle();
			bundle.putString("url", (String) context);
			bundle.putString("data", (String) data);
			msg.obj = bundle;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage)
	{

	}

	public static final int MSG_UODATELIST = 101;
	public static final int MSG_DOWNLOADFILE = 102;

	/**
	 * Processes request results in order: an update list starts a download for each listed URL,
	 * and a downloaded body is written into the files directory, where getFile and the link taps
	 * look first.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_UODATELIST:
				{
					UpdateFile updateFile = (UpdateFile) msg.obj;
					if (updateFile.isUpdate)
					{
						// 下载文件列表
						for(int i = 0; i < updateFile.list.length; i++)
						{
							String updateUrl = updateFile.list[i];
							// The URL is passed as the request context, so RequestComplete routes
							// its result to the bundle branch.
							WebApi.downloadFile(ReferActivity.this, updateUrl, updateUrl);
						}
					}
				}
					break;

				case MSG_DOWNLOADFILE:
				{
					Bundle bundle = (Bundle) msg.obj;

					String urlString = bundle.getString("url");
					String jsonsString = bundle.getString("data");

					String fileName = "";
					// A ".json" URL keeps only the last path segment with ".txt" in place of
					// ".json", so "a/b/y12.json" is saved as "y12.txt" and replaces the bundled
					// y12 page.
					int endIndex = urlString.lastIndexOf(".json");
					if (endIndex > 0)
					{
						int tempIndex = urlString.lastIndexOf('/');
						fileName = urlString.substring(tempIndex + 1, endIndex);
						fileName = String.format("%s.txt", fileName);
					}
					else if (urlString.lastIndexOf(".txt") > 0)
					{
						// A ".txt" URL drops every "kehuduan/" segment and is URL-encoded whole,
						// giving the name that the tag-link lookup searches for.
						fileName = urlString.replaceAll("kehuduan/", "");

						try
						{
							fileName = URLEncoder.encode(fileName, "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}

					String filenameTemp;

					File filesDir = getFilesDir();
					filenameTemp = filesDir + "/" + fileName;

					File file = new File(filenameTemp);
					if (!file.exists())
					{
						// 在指定的文件夹中创建文件
						try
						{
							file.createNewFile();
						}
						catch (Exception e)
						{

						}
					}

					try
					{
						print(filenameTemp, jsonsString);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

				}
					break;


			}
		}
	};

	
	// 左右滑动切换上一页/下一页
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
	    @Override
	    public boolean onDown(MotionEvent e) {
	        return super.onDown(e);
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

	    	super.onScroll(e1, e2, distanceX, distanceY);
	    	return false;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	    	super.onFling(e1, e2, velocityX, velocityY);
	    	
	    	// A fling ending more than 100 pixels left of where it began goes to the next page;
	    	// one ending more than 100 pixels to the right goes to the previous page.
	    	if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0){
	    		Utility.LogD("jdoe", "right");
	    		nextButton(null);
	    	}else if(e2.getX() - e1.getX() > 100 && Math.abs(velocityX) >0){
	    		Utility.LogD("jdoe", "left");
	    		lastButton(null);
	    	}
	    	return false;
	    }

	};
	
	/**
	 * Ignores refresh and load-more requests by returning false.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh)
	{
		return false;
	}
}
