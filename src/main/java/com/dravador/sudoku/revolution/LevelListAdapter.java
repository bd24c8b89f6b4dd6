/*
 * Feeds a list widget one row per LevelItem, each row an icon on the left and a white centred
 * title, sized from the row dimensions given to the constructor. getView builds a row's views once
 * and tags them. When a row is reused, it looks the views up by tag and refills the title and
 * icon. An empty item list still reports one row, which is drawn as an empty layout.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelListAdapter extends BaseAdapter {
    final int t_text = 100;
    final int t_image = 101;
    LevelItem currentItem = null;
    private Activity activity;
    private ArrayList items;
    int last_list_idx = 0;
    int row_height = 0;	// height per row
    int row_width = 0; 
    
    /**
     * row_size must hold both "row_height" and "row_width"; a missing key gives null, and intValue
     * then throws.
     */
    public LevelListAdapter(Activity a, ArrayList d, HashMap<String, Integer> row_size) {
        activity = a;
        items = d;
        row_height = row_size.get("row_height").intValue();
        row_width = row_size.get("row_width").intValue();
    }

    public int getCount() {
        // Reports one row for an empty list so the list is never blank; getView then skips the
        // fill step for that row.
        return (items.size() > 0 ?  items.size() : 1);
    }

    public Object getItem(int position) {
        // Returns the position itself, not the LevelItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Resources r = activity.getResources();
        	
            RelativeLayout rl_master = new RelativeLayout(activity);
            rl_master.setLayoutParams(new AbsListView.LayoutParams(row_width, row_height));
            
            TextView tv = new TextView(activity);
            RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, row_height);
            tv_params.leftMargin = 35 * row_width / 100;
            tv_params.topMargin = 0;
            tv.setTag(t_text);
            tv.setLayoutParams(tv_params);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.font_level_icon));
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            rl_master.addView(tv);
            
            ImageView img = new ImageView(activity);
            // The icon is a square no wider than a fifth of the row and no taller than the row,
            // centred vertically. For a 1000 by 150 row it is 150 square at left 100 and top 0,
            // and the title starts at 350.
            int img_width = Math.min(20 * row_width / 100, row_height);
            RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(img_width, img_width);
            img_params.leftMargin = 10 * row_width / 100;
            img_params.topMargin = (row_height - img_width) / 2;
            img.setLayoutParams(img_params);
            img.setTag(t_image);
            rl_master.addView(img);
            
            convertView = rl_master;
        }

        if (items.size() > 0) {
            currentItem = (LevelItem) items.get(position);
            ((TextView) convertView.findViewWithTag(t_text)).setText(currentItem.title);
            // An iconRes of -1 means no icon; clearing the drawable keeps a recycled row from
            // showing the previous item's icon.
            if (currentItem.iconRes != -1)
            	((ImageView) convertView.findViewWithTag(t_image)).setImageResource(currentItem.iconRes);
            else
            	((ImageView) convertView.findViewWithTag(t_image)).setImageDrawable(null);
        }
        
        return convertView;
    }
}
