/*
 * Supplies list rows for a list of packs, building each row in code as a RelativeLayout that holds
 * title, subtitle and price text plus two stacked icon views. Sizes come from the default display:
 * each row is 12% of the screen height, and its children are placed by percentages of the width
 * and the row height. getView reuses a recycled row only when it carries the tag 2, then fills it
 * from the LevelItem at that position. The shared currentPack field is overwritten on each call.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PackListAdapter extends BaseAdapter
{
	public Resources resources;
	private Activity activity;
	/**
	 * Raw list of LevelItem objects; getView casts each element as it reads it.
	 */
	private ArrayList packs;
	/**
	 * When false, getCount hides the final pack from the list.
	 */
	public boolean 		showLastPack;
	
	public PackListAdapter(Activity a, ArrayList d, Resources resLocal)
	{
		activity 		= a;
		packs 			= d;
		resources 		= resLocal;
		
		showLastPack 	= true;
	}
	
	/**
	 * These tags identify a row's child views, so getView can find them again with findViewWithTag
	 * after the row is recycled.
	 */
	final int TAG_TITLE			= 100;
	final int TAG_LOCK_ICON		= 101;
	final int TAG_ICON			= 102;
	final int TAG_SUBTITLE		= 103;
	final int TAG_PRICE			= 106;
	final int TAG_EXTRA			= 200;
	
	LevelItem currentPack 	= null;
	int lastPosition 	= 0;
	
	@Override
	public int getCount()
	{
		// An empty list still reports one row, so the list shows a single row with only the
		// built-in placeholder texts.
		if (packs.size() <= 0) return 1;
		
		return (showLastPack ? packs.size() : packs.size()-1);
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		
		// A recycled view without the row tag 2 is discarded and a new row is built; that tag is
		// set at the end of the build.
		if(convertView == null || (Integer)vi.getTag() != 2)
		{
			WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Resources res = activity.getResources();

			Display d = w.getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			
			int LIB_ROW_HEIGHT = 12;
			// Example: a display 1920 pixels high gives rowHeight 1920*12/100 = 230 after integer
			// division.
			int rowHeight = height*LIB_ROW_HEIGHT/100;
			
			// List item layout
			vi = new RelativeLayout(activity);
			vi.setLayoutParams(new AbsListView.LayoutParams(width, rowHeight));
			
			// set value into textview
			RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTvTitle.leftMargin = width*22/100;
			lpTvTitle.topMargin = rowHeight*2/100;
			TextView txtTitle = new TextView(activity);
			txtTitle.setTag(TAG_TITLE);
			txtTitle.setLayoutParams(lpTvTitle);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_level_icon));	
			txtTitle.setTextColor(Color.BLACK);
			((RelativeLayout) vi).addView(txtTitle);
			
			RelativeLayout.LayoutParams lpTvSubTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTvSubTitle.leftMargin = lpTvTitle.leftMargin;
			lpTvSubTitle.topMargin = rowHeight*50/100;
			TextView txtSubComment = new TextView(activity);
			txtSubComment.setLayoutParams(lpTvSubTitle);
			txtSubComment.setTag(TAG_SUBTITLE);
			// Placeholder text, replaced in the fill step below whenever the pack list is not
			// empty.
			txtSubComment.setText("100 puzzles");
			txtSubComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_level_icon));	
			txtSubComment.setTextColor(Color.GRAY);
			((RelativeLayout) vi).addView(txtSubComment);
			
			RelativeLayout.LayoutParams lpTvPrice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTvPrice.leftMargin = width*75/100;
			lpTvPrice.topMargin = rowHeight*25/100;
			TextView txtPrice = new TextView(activity);
			txtPrice.setLayoutParams(lpTvPrice);
			txtPrice.setTag(TAG_PRICE);
			txtPrice.setText("$0.99");
			txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_diff));	
			txtPrice.setTextColor(Color.DKGRAY);
			((RelativeLayout) vi).addView(txtPrice);
			
			// set icon into imageview
			ImageView imgIcon = new ImageView(activity);
			// The icon is square and limited by both axes. For 1080 by 1920, min(216, 184) gives
			// 184, centred vertically with a top margin of (230-184)/2 = 23.
			int iconSize = Math.min(width*20/100, rowHeight*80/100);
			RelativeLayout.LayoutParams paramsImgIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
			paramsImgIcon.leftMargin = width*1/100;
			paramsImgIcon.topMargin  = (rowHeight-iconSize)/2;
			imgIcon.setLayoutParams(paramsImgIcon);
			imgIcon.setTag(TAG_ICON);
			((RelativeLayout) vi).addView(imgIcon);
			
			// The second icon view sits exactly over the first, with the same size and margins;
			// only this one receives an image in the fill step.
			ImageView imgLockIcon = new ImageView(activity);
			paramsImgIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
			paramsImgIcon.leftMargin = width*1/100;
			paramsImgIcon.topMargin  = (rowHeight-iconSize)/2;
			imgLockIcon.setLayoutParams(paramsImgIcon);
			imgLockIcon.setTag(TAG_LOCK_ICON);
			((RelativeLayout) vi).addView(imgLockIcon);
			
			((RelativeLayout) vi).setTag(2);
		}
		
		// With no packs the row keeps its placeholder texts and gets no icon.
		if( packs.size() > 0 )
		{
			currentPack = (LevelItem) packs.get(position);
		
			TextView txtTitle 		= (TextView) vi.findViewWithTag(TAG_TITLE);
			TextView txtSubComment 	= (TextView) vi.findViewWithTag(TAG_SUBTITLE);
			TextView txtPrice 		= (TextView) vi.findViewWithTag(TAG_PRICE);
			txtTitle.setText(currentPack.title);
			// Free packs show no price, purchased ones show the paid label, and the rest show
			// their own price string.
			if( currentPack.free )
				txtPrice.setText("");
			else if( currentPack.purchased )
				txtPrice.setText(activity.getString(R.string.paid));
			else
				txtPrice.setText(currentPack.price);
			// The subtitle is the limit, the puzzles label, a comma, the levelCount and the solved
			// label; it is blank for buy-all entries.
			if( currentPack.buyAll )
				txtSubComment.setText("");
			else
				txtSubComment.setText(currentPack.limit + " " + activity.getString(R.string.puzzles) + ", " + currentPack.levelCount + " " + activity.getString(R.string.solved));

			// -1 means no icon.
			if( currentPack.iconRes != -1 )
			{
				ImageView imgLockIcon = (ImageView) vi.findViewWithTag(TAG_LOCK_ICON);
				imgLockIcon.setImageResource(currentPack.iconRes);
			}
			else
				((ImageView) vi.findViewWithTag(TAG_LOCK_ICON)).setImageDrawable(null);
		}

		return vi;
	}
}
