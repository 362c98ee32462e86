/*
 * Lists an array of SelectKeyValue options as rows of R.layout.select_option_item, each showing
 * valueString and, for options contained in selectedArrayList, a check drawable at its left.
 * Callers assign selectedArrayList directly; while it is null no row is marked.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allemex.P.R;
import com.allemex.P.SelectKeyValue;

import java.util.ArrayList;

public class SelectOptionsViewAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and no rows are requested.
     */
    private SelectKeyValue[] productArray;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Membership is tested with contains(), so marking depends on SelectKeyValue.equals.
     */
    public ArrayList<SelectKeyValue> selectedArrayList;

    public SelectOptionsViewAdapter(Context context, SelectKeyValue[] array) {
        this.context = context;
        productArray = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return productArray == null ? 0 : productArray.length;
    }

    @Override
    public Object getItem(int index) {
        return productArray[index];
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectKeyValue keyValue = productArray[position];
        SelectOptionsModel model = null;
        if (convertView == null) {
            model = new SelectOptionsModel();
            convertView = mInflater.inflate(R.layout.select_option_item, null);
            model.optionsTextView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(model);
        } else {
            model = (SelectOptionsModel) convertView.getTag();
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so it is first sized
        // to its minimum width and height. The else branch clears the mark so a recycled row does
        // not keep the previous option's check.
        if (selectedArrayList != null && selectedArrayList.contains(keyValue)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            model.optionsTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            model.optionsTextView.setCompoundDrawables(null, null, null, null);
        }
        model.optionsTextView.setText(keyValue.valueString);

        return convertView;
    }

    /**
     * Holder kept in the row tag so the text view is looked up only on inflation.
     */
    public class SelectOptionsModel {
        TextView optionsTextView;
    }
}
