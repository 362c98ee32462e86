/*
 * Lists MUserEvaluation entries as comment rows of R.layout.item_commentslist, showing the text,
 * the author name from GetFromName, the creation date string and a grade image chosen from Level.
 * Child views are cached in a ReviewView tag, so reused rows only rebind their data.
 */
package com.allemex.P.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Model.MUserEvaluation;
import com.allemex.P.R;

import java.util.ArrayList;

public class ReviewMoreListViewAdapter extends BaseAdapter {
    /**
     * Must be non-null; getCount and getItem read it without a check.
     */
    ArrayList<MUserEvaluation> list;
    Activity activity;
    private LayoutInflater mInflater;
    private int Visibility;

    public ReviewMoreListViewAdapter(ArrayList<MUserEvaluation> arrayList, Activity thisActivity, int cansee) {
        list = arrayList;

        activity = thisActivity;
        mInflater = LayoutInflater.from(thisActivity);
        Visibility = cansee;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MUserEvaluation eval = list.get(position);

        ReviewView view;

        if (convertView == null) {
            view = new ReviewView();
            // The cast requires the layout's root view to be a LinearLayout, otherwise a
            // ClassCastException is thrown.
            convertView = (LinearLayout) mInflater.inflate(R.layout.item_commentslist, null);
            view.tv_commentslist_text = (TextView) convertView.findViewById(R.id.tv_commentslist_text);
            view.tv_commentslist_name = (TextView) convertView.findViewById(R.id.tv_commentslist_name);
            view.tv_commentslist_time = (TextView) convertView.findViewById(R.id.tv_commentslist_time);
            view.iv_commentslist_level = (ImageView) convertView.findViewById(R.id.iv_commentslist_level);
            convertView.setTag(view);
        } else {
            view = (ReviewView) convertView.getTag();
        }
        view.tv_commentslist_text.setText(eval.Content);
        view.tv_commentslist_name.setText(eval.GetFromName());
        view.tv_commentslist_time.setText(eval.CreateDateString);
        // Levels 0, 1 and 2 map to grade images 1, 2 and 3; any other value sets no image, so a
        // recycled row keeps the grade image it last showed.
        if (eval.Level == 0) {
            view.iv_commentslist_level.setImageResource(R.drawable.evaluation_grade1);
        } else if (eval.Level == 1) {
            view.iv_commentslist_level.setImageResource(R.drawable.evaluation_grade2);
        } else if (eval.Level == 2) {
            view.iv_commentslist_level.setImageResource(R.drawable.evaluation_grade3);
        }
        return convertView;
    }

    /**
     * Holder stored as the row tag so the four child views are looked up only on inflation.
     */
    class ReviewView {
        TextView tv_commentslist_text;
        TextView tv_commentslist_name;
        TextView tv_commentslist_time;
        ImageView iv_commentslist_level;
    }
}
