/*
 * Lists financial advisers, one row each with name, bank name, city name, avatar and an add
 * button. getView looks up the bank and city names in BankCache and CityCache by code and loads
 * the avatar with ImageManager. It records pressed add buttons in addedSet, so a recycled row
 * shows the right button state for the item it now holds.
 */
package com.allemex.P.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Model.MFinancialInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 线下理财师Adapter
 *
 */
public class FinancialBranchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity activity=null;
    public ArrayList<MFinancialInfo> arrayList;
    private BusinessHelper helper;
    /**
     * Stores items whose add button was pressed, using MFinancialInfo's equals and hashCode. It
     * lasts only as long as this adapter.
     */
    private final HashSet<MFinancialInfo> addedSet = new HashSet<MFinancialInfo>();
     public FinancialBranchAdapter(Context context, ArrayList<MFinancialInfo> arrayL) {
    	arrayList=arrayL;
    	// activity stays null unless the given context is an Activity; it is the context passed to
    	// ImageManager.
    	if (context instanceof Activity) {
    		activity = (Activity) context;
    	}
    	helper=BusinessHelper.getInstance();
        mInflater = LayoutInflater.from(context);
    }

    public class BranchFinancialCell{
    	ImageView header;
    	TextView name;
    	TextView bank;
    	TextView city;
    	TextView addbtn;
    	/**
    	 * The layout's original button label, captured once at inflation so a recycled row can get
    	 * it back after showing "已添加".
    	 */
    	CharSequence addText;
    }


    public int getCount() {
       
        return arrayList.size();
    }

    // 获得某一位置的数据
    public Object getItem(int position) {
      
        return arrayList.get(position);
        
    }

    // 获得唯一标识
    public long getItemId(int position) {
       
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    // 获得每一个Item的显示内容
    public View getView(int position, View convertView, ViewGroup parent) {
    	BranchFinancialCell model = null;
        final MFinancialInfo financialInfo=arrayList.get(position);

        if (convertView == null) {
            model = new BranchFinancialCell();
            convertView = mInflater.inflate(R.layout.financial_branch_item, null);
            model.header = (ImageView) convertView.findViewById(R.id.ivUserHeader1);
            model.name = (TextView) convertView.findViewById(R.id.tv_name);
            model.bank = (TextView) convertView.findViewById(R.id.tv_bank);
            model.city = (TextView) convertView.findViewById(R.id.tv_city);
            model.addbtn=(TextView) convertView.findViewById(R.id.tv_add);
            model.addText = model.addbtn.getText();
            convertView.setTag(model);
        } else {
            model = (BranchFinancialCell) convertView.getTag();
        }

         model.name.setText(financialInfo.FinancialName);
         model.bank.setText(BankCache.getInstance().GetById(financialInfo.BankCode).orgName);
         model.city.setText(CityCache.getInstance().GetById(financialInfo.CityCode).CityName);
         final TextView btn=model.addbtn;
         boolean added = addedSet.contains(financialInfo);
         // The button state is restored from addedSet on every bind. Without this, a recycled row
         // would keep the previous item's disabled "已添加" button.
         btn.setText(added ? "已添加" : model.addText);
         btn.setEnabled(!added);
         // The listener is replaced on each bind, so it always adds the item now shown in this
         // row.
         model.addbtn.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  addedSet.add(financialInfo);
				  btn.setText("已添加");
				  btn.setEnabled(false);
			  }
		 });
         ImageView headerImg = model.header;
         ImageManager.from(activity).displayImage(headerImg, financialInfo.ImageUrl, 0);
        return convertView;
    }

}
