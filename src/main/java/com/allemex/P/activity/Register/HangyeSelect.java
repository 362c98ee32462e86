/*
 * Lets the user pick industry labels from six fixed choices shown as two rows of three text views,
 * then hands the pick back to the caller through setResult. onCreate fills the label table and
 * copies any list passed in under "selected", then LoadUiView wires the screen and calls
 * changeTitle for each row. changeTitle sets the row's texts, its numeric tags and its highlights.
 * onClick turns a tag back into a label to toggle it, and returns the list under "result".
 * businessStrings and selectedArray are shared by all of these, so the label table must be built
 * before any click arrives.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.R;

import java.util.ArrayList;

public class HangyeSelect extends Activity implements View.OnClickListener
{
	/**
	 * Colour for an unselected item; onClick restores it when an item is toggled off, while the
	 * selected colour below is applied by setSelected.
	 */
	private static final int TextColor_Nor = Color.parseColor("#585858");
	private static final int TextColor_Sel = Color.parseColor("#FF521A");
	/**
	 * Label table indexed by view tag minus one; rows 1 and 2 in changeTitle use the same six
	 * strings in the same order, so a tag always names the text shown on its view.
	 */
	String businessStrings[];
	SelectBusinessRangeUI selectBRangeUI;
	/**
	 * Current picks as label strings; onClick adds only while fewer than two are held, so a result
	 * built from it has at most two entries.
	 */
	ArrayList<String> selectedArray = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_business_range);
		
		// Must run before any click, because onClick resolves every item tag through
		// businessStrings.
		InitBusinessStrings();
		Intent intent = getIntent();
		if(intent!=null)
		{
			// The incoming list is copied before LoadUiView so that changeTitle can highlight the
			// items it contains.
			ArrayList<String> hyStringsArray = intent.getStringArrayListExtra("selected");
			if(hyStringsArray!=null)
				selectedArray.addAll(hyStringsArray);
		}
		
		LoadUiView();
	}
	
	private void InitBusinessStrings()
	{
		businessStrings = new String[6];
		businessStrings[0] = "银行";
		businessStrings[1] = "保险";
		businessStrings[2] = "证券";
		businessStrings[3] = "基金";
		businessStrings[4] = "第三方理财";
		businessStrings[5] = "其他金融行业";
	}
	
	private void LoadUiView()
    {
		selectBRangeUI = new SelectBusinessRangeUI();
		
		selectBRangeUI.topView = this.findViewById(R.id.topview);
		// The back button is looked up inside the top bar container, not the whole window.
		selectBRangeUI.backBt = (ImageButton)selectBRangeUI.topView.findViewById(R.id.iv_left);
		
		selectBRangeUI.llayout1 = (LinearLayout)this.findViewById(R.id.il_business1);
		// Only rows 1 and 2 are filled; rows 3 and 4 are hidden, so tags 1 to 6 are the only ones
		// a user can click.
		changeTitle(selectBRangeUI.llayout1,1);
		selectBRangeUI.llayout2 = (LinearLayout)this.findViewById(R.id.il_business2);
		changeTitle(selectBRangeUI.llayout2,2);
		selectBRangeUI.llayout3 = (LinearLayout)this.findViewById(R.id.il_business3);
		selectBRangeUI.llayout3.setVisibility(View.GONE);
		selectBRangeUI.llayout4 = (LinearLayout)this.findViewById(R.id.il_business4);
		selectBRangeUI.llayout4.setVisibility(View.GONE);
		
		TextView titleTextView = (TextView)this.findViewById(R.id.tv_title);
		titleTextView.setText("选择我的专长");
		
		selectBRangeUI.backBt.setOnClickListener(this);
		selectBRangeUI.warningView = this.findViewById(R.id.ll_warning);
		
		selectBRangeUI.comfirmBtn = (Button)this.findViewById(R.id.btn_comfirm);
		selectBRangeUI.comfirmBtn.setOnClickListener(this);
		// With the confirm button hidden, the result is returned through the item-click path in
		// onClick.
		selectBRangeUI.comfirmBtn.setVisibility(View.GONE);
		
		TextView titleWarning = (TextView)this.findViewById(R.id.tv_select_range);
		titleWarning.setText("    勾选您所在的行业");
		
		selectedArray.clear();
    }
	
	/**
	 * Fills one row of three text views chosen by type: it sets the labels, gives each view a tag
	 * that continues the numbering across rows (row 1 gets 1 to 3, row 2 gets 4 to 6), makes the
	 * activity the click listener, and highlights any label already in selectedArray.
	 */
	private void changeTitle(View sView,int type)
	{
		TextView business1TextView = (TextView)sView.findViewById(R.id.tv_business_range1);
		TextView business2TextView = (TextView)sView.findViewById(R.id.tv_business_range2);
		TextView business3TextView = (TextView)sView.findViewById(R.id.tv_business_range3);
		if(type==1)
		{
			business1TextView.setText("银行");
			business2TextView.setText("保险");
			business3TextView.setText("证券");
			
			// Tags are stored as Integer objects; onClick reads them back through toString and
			// parseInt.
			business1TextView.setTag(1);
            business2TextView.setTag(2);
            business3TextView.setTag(3);
            
            business1TextView.setOnClickListener(this);
            business2TextView.setOnClickListener(this);
            business3TextView.setOnClickListener(this);
            
            if(selectedArray.contains("银行"))
            	setSelected(business1TextView);
            if(selectedArray.contains("保险"))
            	setSelected(business2TextView);
            if(selectedArray.contains("证券"))
            	setSelected(business3TextView);
		}
		else if(type==2)
		{
			business1TextView.setText("基金");
			business2TextView.setText("第三方理财");
			business3TextView.setText("其他金融行业");
			
			business1TextView.setTag(4);
            business2TextView.setTag(5);
            business3TextView.setTag(6);
            
            business1TextView.setOnClickListener(this);
            business2TextView.setOnClickListener(this);
            business3TextView.setOnClickListener(this);
            
            if(selectedArray.contains("基金"))
            	setSelected(business1TextView);
            if(selectedArray.contains("第三方理财"))
            	setSelected(business2TextView);
            if(selectedArray.contains("其他金融行业"))
            	setSelected(business3TextView);
		}
		else if(type==3)
		{
			business1TextView.setText("信托");
			business2TextView.setText("资产配置");
			business3TextView.setText("保险");
			
			business1TextView.setTag(7);
            business2TextView.setTag(8);
            business3TextView.setTag(9);
            
            business1TextView.setOnClickListener(this);
            business2TextView.setOnClickListener(this);
            business3TextView.setOnClickListener(this);
            
            if(selectedArray.contains("信托"))
            	setSelected(business1TextView);
            if(selectedArray.contains("资产配置"))
            	setSelected(business2TextView);
            if(selectedArray.contains("保险"))
            	setSelected(business3TextView);
		}
		else if(type==4)
		{
			business1TextView.setText("理财规划");
			business2TextView.setText("海外投资");
			business3TextView.setText("贵金属");
			
			business1TextView.setTag(10);
            business2TextView.setTag(11);
            business3TextView.setTag(12);
            
            business1TextView.setOnClickListener(this);
            business2TextView.setOnClickListener(this);
            business3TextView.setOnClickListener(this);
            
            if(selectedArray.contains("理财规划"))
            	setSelected(business1TextView);
            if(selectedArray.contains("海外投资"))
            	setSelected(business2TextView);
            if(selectedArray.contains("贵金属"))
            	setSelected(business3TextView);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Back returns RESULT_CANCELED with no data, so the caller keeps its previous selection.
		if(v.getId()==R.id.iv_left)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v.getId()==R.id.btn_comfirm)
		{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("result", selectedArray);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
		else
		{
			String selectedString;
			// Worked example: the middle view of row 2 carries tag 5, which gives index 4, the
			// fifth label, "第三方理财".
			int tag = Integer.parseInt(v.getTag().toString());
			selectedString = businessStrings[tag-1];
			
			//原来为选中
			if(selectedArray.contains(selectedString)){
				selectedArray.remove(selectedString);
				TextView textView = (TextView)v;
				textView.setTextColor(TextColor_Nor);
				textView.setCompoundDrawables(null, null, null, null);
			} else {
				// With two labels already held, the tapped item is neither added nor highlighted,
				// but the code below still closes the screen and returns the two.
				if (selectedArray.size() < 2) {
					selectedArray.add(selectedString);
					TextView textView = (TextView)v;
					setSelected(textView);
					
				}
				
				// Any tap on an unchosen item ends the activity at once with RESULT_OK, so the
				// selection is returned after a single addition.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("result", selectedArray);
				setResult(Activity.RESULT_OK,intent);
				finish();
			} 
		}
		
		
	}
	/**
	 * Bounds must be set here because setCompoundDrawables draws the drawable at the bounds it is
	 * given; without them the check icon would not show at its natural size.
	 */
	private void setSelected(TextView textView){
		textView.setTextColor(TextColor_Sel);
		Drawable drawable= getResources().getDrawable(R.drawable.selected);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Holder for the views LoadUiView looks up, so they are found once and reached later through
	 * selectBRangeUI.
	 */
	public class SelectBusinessRangeUI
	{
		public View topView;
		public ImageButton backBt;
		
		public LinearLayout llayout1;
		public LinearLayout llayout2;
		public LinearLayout llayout3;
		public LinearLayout llayout4;
		
		public View warningView;
		public Button comfirmBtn;
	}
}
