/*
 * Binds a list of MBranch items to rows that show only each branch's BankName. A BranchCell holder
 * stored in the row's tag lets recycled rows skip the view lookups.
 */
package com.allemex.P.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allemex.P.Model.MBranch;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

import java.util.ArrayList;

/**
 * 银行网点Adapter
 */
public class BankBranchAdapter extends BaseAdapter {
    private Context contex;
    private BusinessHelper helper;
    private Activity activity=null;
    private LayoutInflater mInflater;
    /**
     * The public list is read on every getCount and getView call, so callers who change it must
     * call notifyDataSetChanged.
     */
    public ArrayList<MBranch> branchsarrArrayList;
     public BankBranchAdapter(Context context, ArrayList<MBranch> branchsArray) {
    	 branchsarrArrayList=branchsArray;
        contex = context;
        helper=BusinessHelper.getInstance();
        mInflater = LayoutInflater.from(context);
    }

    public class BranchCell {
        TextView name;
        
    }


    public int getCount() {
       
        return branchsarrArrayList.size();
       
    }

    // 获得某一位置的数据
    public Object getItem(int position) {
      
        return branchsarrArrayList.get(position);
        
    }

    // 获得唯一标识
    public long getItemId(int position) {
       
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    // 获得每一个Item的显示内容
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchCell model = null;
        final MBranch branch=branchsarrArrayList.get(position);

        // A row is inflated only when no recycled view is given; otherwise its holder comes from
        // the tag set here.
        if (convertView == null) {
            model = new BranchCell();
            convertView = mInflater.inflate(R.layout.bank_branch_item, null);

            model.name = (TextView) convertView
                    .findViewById(R.id.tv_branch_name);
            
            
            convertView.setTag(model);
        } else {
            model = (BranchCell) convertView.getTag();
        }

         model.name.setText(branch.BankName);
        return convertView;
    }

}
