/*
 * Builds one help page: each constructor inflates helpitem_layout into this LinearLayout, then
 * initView picks a top picture and a bottom caption image by the same index from two parallel
 * five-entry tables.
 */
package com.sina.sinababyfaq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.sinababyfaq.R;

public class HelpView extends LinearLayout{

	public HelpView(Context context, int index) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.helpitem_layout, this,true);
		initView(context,index);
	}
	public HelpView(Context context, AttributeSet attrs,int index) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.helpitem_layout, this,true);
		initView(context,index);
		
	}
	private void initView(Context context,int index){
		int[] topImageViewResources = {R.drawable.img_1,
				R.drawable.img_2,
				R.drawable.img_3,
				R.drawable.img_4,
				R.drawable.img_5};
		// Entries line up with the top table by position, so both tables must keep the same length
		// and order.
		int[] bottomImageViewResources = {R.drawable.word_1,
				R.drawable.word_2,
				R.drawable.word_3,
				R.drawable.word_4,
				R.drawable.word_5};
		
		ImageView topIv = (ImageView)findViewById(R.id.TopImageView);
		ImageView bottomIv = (ImageView)findViewById(R.id.BottomImageView);
		
		// Any index outside 0..4 falls back to the first page; for example, index 7 shows img_1
		// with word_1, and so does -1.
		if(index >= topImageViewResources.length||index< 0){
			index = 0;
		}
		topIv.setImageResource(topImageViewResources[index]);
		bottomIv.setImageResource(bottomImageViewResources[index]);
	}
}
