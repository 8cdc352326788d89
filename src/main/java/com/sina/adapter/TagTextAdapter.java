/*
 * Renders a list of TagText entries as rows of text with an optional picture. Text that has a url
 * is shown in blue. Tapping it makes openSuperLink load a JSON file named after the encoded url,
 * parse it into a SuperLink and open TaskReferDetailActivity with it. The file is looked up among
 * the app's private files first and then in the linkfiles asset folder. Pictures go through
 * showThumbnail, which uses a bitmap from this adapter's ImageCache or starts one download per url
 * and fills the ImageView when the download arrives.
 */
package com.sina.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.model.SuperLink;
import com.sina.model.TagText;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.TaskReferDetailActivity;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebImageApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TagTextAdapter extends BaseAdapter
{

  private LayoutInflater inflater;
  ArrayList<TagText> tagTexts = null;
  private Context _Context;
  private ImageCache _imageCache = new ImageCache();
  /**
   * Asset folder used by openSuperLink when no private file matches; the asset path is this name,
   * a slash and the lowercased file name.
   */
  public final static String LINKFILESDIR="linkfiles";
  public TagTextAdapter(Context c, ArrayList<TagText> tagTextlist)
  {
    this.tagTexts = tagTextlist;
    this.inflater = LayoutInflater.from(c);
    this._Context = c;
  }

  @Override
  public int getCount()
  {
    return tagTexts.size();
  }

  @Override
  public Object getItem(int position)
  {
    return tagTexts.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Every row reports id 0, so rows are told apart by position only.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = null;
    if (tagTexts == null || tagTexts.size() == 0)
    {
      // A null or empty list yields no row view.
      return null;
    }
    // A new row is inflated on every call and convertView is ignored, so each row gets its own
    // listener and its own ImageView.
    view = inflater.inflate(R.layout.tag_text_item, null);
    TextView contentTextView = (TextView) view.findViewById(R.id.content);
    ImageView picImageView = (ImageView) view.findViewById(R.id.picimage);
    final TagText groupTagText = tagTexts.get(position);
    if (groupTagText.content != null)
    {
      contentTextView.setText(groupTagText.content);
      if (groupTagText.url != null)
      {
    	  contentTextView.setTextColor(Color.BLUE);
    	  contentTextView.setOnClickListener(new View.OnClickListener()
    	  {
			@Override
			public void onClick(View arg0) 
			{
				// 链接内容保存在以编码后的网址命名的 txt 文件中
				String URLEncodeStr=URLEncoder.encode(groupTagText.url);
				// Example: the url "a b/c" encodes to "a+b%2Fc" and becomes "a+b%2Fc.txt";
				// openSuperLink then lowercases it to "a+b%2fc.txt".
				String fileName= String.format("%s.txt",URLEncodeStr);
				try 
				{
					openSuperLink(fileName);
				} catch (JSONException e) {
					// JSON parse errors are only printed, and the tap opens nothing.
					e.printStackTrace();
				}
			}});
      }//end if url
    }//end if content 
    
    if (groupTagText.picurl != null)
    {
    	showThumbnail(groupTagText.picurl, picImageView);
    }
    
    return view;
  }
  
  public void openSuperLink(String FileName) throws JSONException
  {
	  // Private files are matched ignoring case and opened by the name found; asset files must be
	  // stored under lowercase names.
	  String lowFileName=FileName.toLowerCase();
	  String[] fileNames = _Context.fileList();
	  boolean isDataExistFile=false;
	  for(int i=0; i<fileNames.length; i++) 
	  { 
		   if(lowFileName.equalsIgnoreCase(fileNames[i]))
		   {
			   isDataExistFile=true;
			   // On a match the stored name replaces the lowercased one, so openFileInput gets the
			   // file's exact case.
			   lowFileName=fileNames[i];
			   break;
		   }
       }
	  InputStream in=null;
	  // A private file that matches but fails to open leaves in null; assets are not tried in that
	  // case, and nothing opens.
	  if (isDataExistFile==true)
	  {
		  try {
			in = _Context.openFileInput(lowFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	  }
	  else
	  {
		  // 本地没有时从 assets 中读取
		  try {
			  String filePathString=LINKFILESDIR+"/"+lowFileName;
			  in = _Context.getResources().getAssets().open(filePathString);
		  } catch (IOException e) {
			e.printStackTrace();
		  }
	  }
	//数据在文件里面 
	if (in!=null)
	{
		int length=0;
		try {
			// The buffer is sized by available() and filled by one read call; if available()
			// throws, length stays 0 and an empty string goes to the parser.
			length = in.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		byte[] buffer = new byte[length];
		try {
			in.read(buffer);
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    String jsonstrings=EncodingUtils.getString(buffer, "UTF-8");
		JSONTokener json = new JSONTokener(jsonstrings);
		JSONObject root = (JSONObject) json.nextValue(); // 以 { 开头，说明是单个 object	
		SuperLink superlink = SuperLink.parseLinkJson(root);
		Intent intent = new Intent(_Context, TaskReferDetailActivity.class);
		Bundle bundle = new Bundle();
		// The parsed SuperLink travels as a serializable extra under the key "superlink".
		bundle.putSerializable("superlink", superlink);
		intent.putExtras(bundle);	
		_Context.startActivity(intent);	
	}
 }

  public void showThumbnail(String image, final ImageView iconImageView)
  {
    // A null or empty url leaves the ImageView as it was inflated.
    if (image == null || image.length() == 0)
    {
      return;
    }

    Bitmap bitmap = _imageCache.getImage(image);
    if (bitmap != null)
    {
      iconImageView.setImageBitmap(bitmap);
    }
    else
    {
      // 1: 正在下载, 2: 已下载
      if (_imageCache.getImageStatus(image).intValue() != ImageCache.IMAGESTATUS_REQUESTING)
      {
        _imageCache.setImageStatus(image, ImageCache.IMAGESTATUS_REQUESTING);
        WebImageApi.downloadImage(iconImageView, image, new WebImageApi.ImageCallback()
        {
          @Override
          public void imageLoaded(ImageView imageView, byte[] imageFile, String imageUrl)
          {
            try
            {
              // The bytes are decoded in the callback; the status is set to requested and the
              // bitmap is cached under imageUrl before display, so later calls take the cached
              // branch above.
              Bitmap bitmap = BitmapFactory.decodeByteArray(imageFile, 0, imageFile.length);
              _imageCache.setImageStatus(imageUrl, ImageCache.IMAGESTATUS_REQUESTED);
              _imageCache.setImage(imageUrl, bitmap);
              if (iconImageView != null)
              {
                iconImageView.setImageBitmap(bitmap);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }
}
