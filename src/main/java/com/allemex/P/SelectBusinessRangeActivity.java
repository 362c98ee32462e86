/*
 * Lets the user pick at most two business areas from twelve labels, shown as four rows of three,
 * and returns the picks to the caller. onCreate first fills the label table, then seeds
 * selectedArray from the "selected" Intent extra, and only then builds the views, so each row can
 * highlight the labels already chosen. Each label's tag holds its 1-based position in
 * businessStrings, and onClick uses it to toggle that name in the list. Confirm returns the list
 * under "result" with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.allemex.P;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;

import java.util.ArrayList;

public class SelectBusinessRangeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Text color of a label that is not selected; unselecting a label restores it.
	 */
	private static final int TextColor_Nor = Color.parseColor("#585858");
	private static final int TextColor_Sel = Color.parseColor("#FF521A");
	
	/**
	 * Names picked so far, in the order they were added, and returned as the result; it starts
	 * with any names passed in by the caller.
	 */
	ArrayList<String> selectedArray = new ArrayList<String>();
	/**
	 * The order must match the tags 1 to 12 set in changeTitle, because onClick reads this array
	 * at tag minus one.
	 */
	String[] businessStrings;
	
	public class SelectBusinessRangeUI {
		public View topView;
		public ImageButton backBt;
		
		public LinearLayout llayout1;
		public LinearLayout llayout2;
		public LinearLayout llayout3;
		public LinearLayout llayout4;
		public Button comfirmBtn;
		public View warningView;
	}
	
	/**
	 * Created in LoadUiView, so it is null before that call.
	 */
	SelectBusinessRangeUI selectBRangeUI;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_business_range);
        // The table has to exist before any label can be clicked, because onClick reads from it.
        InitBusinessStrings();
        
        final Intent intent = this.getIntent(); 
        if (intent != null){
        	// The extra may be missing; only a non-null list is copied in.
        	ArrayList<String> array =  intent.getStringArrayListExtra("selected");
		    if (array!= null)
		    selectedArray.addAll(array);
        }
        
        // Must run after the seeding above, because changeTitle checks selectedArray to mark the
        // labels that start selected.
        LoadUiView();
	}
    
    private void InitBusinessStrings(){
    	businessStrings = new String[]{"股票","基金","债券","外汇","银行理财","房产","信托","资产配置","保险","理财规划","海外投资","贵金属"};
    }
    
	private void LoadUiView() {
		selectBRangeUI = new SelectBusinessRangeUI();
		selectBRangeUI.topView = findViewById(R.id.topview);
		selectBRangeUI.backBt =  (ImageButton) selectBRangeUI.topView.findViewById(R.id.iv_left);
		
		selectBRangeUI.llayout1 = (LinearLayout) findViewById(R.id.il_business1);
		this.changeTitle(selectBRangeUI.llayout1, 1);
		selectBRangeUI.llayout2 = (LinearLayout) findViewById(R.id.il_business2);
		this.changeTitle(selectBRangeUI.llayout2, 2);
		selectBRangeUI.llayout3 = (LinearLayout) findViewById(R.id.il_business3);
		this.changeTitle(selectBRangeUI.llayout3, 3);
		selectBRangeUI.llayout4 = (LinearLayout) findViewById(R.id.il_business4);
		this.changeTitle(selectBRangeUI.llayout4, 4);
		
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("选择我的专长");

		selectBRangeUI.backBt.setOnClickListener(this);
		
		selectBRangeUI.warningView = findViewById(R.id.ll_warning);
		
		selectBRangeUI.comfirmBtn = (Button) findViewById(R.id.btn_comfirm);
		selectBRangeUI.comfirmBtn.setOnClickListener(this);
	}
	
	/**
	 * Row j gets the names at businessStrings positions 3(j-1) to 3(j-1)+2 and the tags 3(j-1)+1
	 * to 3(j-1)+3; for example, row 2's middle label gets tag 5, which is businessStrings[4]. A j
	 * outside 1 to 4 leaves the row unchanged.
	 */
	private void changeTitle(View rowLaytout, int j){
		TextView tv1 = (TextView)rowLaytout.findViewById(R.id.tv_business_range1);
		TextView tv2 = (TextView)rowLaytout.findViewById(R.id.tv_business_range2);
		TextView tv3 = (TextView)rowLaytout.findViewById(R.id.tv_business_range3);
		
		if (j==1){
			tv1.setText("股票");
			tv2.setText("基金");
			tv3.setText("债券");
			
			tv1.setTag(1);
			tv2.setTag(2);
			tv3.setTag(3);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			
			if (selectedArray.contains("股票"))
				setSelected(tv1);
			if (selectedArray.contains("基金"))
				setSelected(tv2);
			if (selectedArray.contains("债券"))
				setSelected(tv3);
		}
		else if (j==2){
			tv1.setText("外汇");
			tv2.setText("银行理财");
			tv3.setText("房产");
			
			tv1.setTag(4);
			tv2.setTag(5);
			tv3.setTag(6);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			
			if (selectedArray.contains("外汇"))
				setSelected(tv1);
			if (selectedArray.contains("银行理财"))
				setSelected(tv2);
			if (selectedArray.contains("房产"))
				setSelected(tv3);
			}
		else if (j==3){
			tv1.setText("信托");
			tv2.setText("资产配置");
			tv3.setText("保险");
			
			tv1.setTag(7);
			tv2.setTag(8);
			tv3.setTag(9);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			
			if (selectedArray.contains("信托"))
				setSelected(tv1);
			if (selectedArray.contains("资产配置"))
				setSelected(tv2);
			if (selectedArray.contains("保险"))
				setSelected(tv3);
		}
		else if (j==4){
			tv1.setText("理财规划");
			tv2.setText("海外投资");
			tv3.setText("贵金属");
			
			tv1.setTag(10);
			tv2.setTag(11);
			tv3.setTag(12);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			
			if (selectedArray.contains("理财规划"))
				setSelected(tv1);
			if (selectedArray.contains("海外投资"))
				setSelected(tv2);
			if (selectedArray.contains("贵金属"))
				setSelected(tv3);
		}
	}

	@Override
	protected void onActivityCreate() {

	}

	@Override
	public void onClick(View v) {
		// The back button and the confirm button are matched by id; any other clicked view is
		// taken to be a tagged label.
		if (v.getId() == R.id.iv_left) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}else if (v.getId() == R.id.btn_comfirm) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("result", selectedArray);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}else{
			// the tag is the 1-based index into businessStrings
			int index = Integer.parseInt(v.getTag().toString());
			// For example, tag 8 gives businessStrings[7], the same name row 3 shows in its middle
			// label.
			String selectedName = businessStrings[index-1];
			
			// A click on a selected name removes it and clears both the color and the icon that
			// setSelected added.
			if (selectedArray.contains(selectedName)){
				selectedArray.remove(selectedName);
				
				TextView tv = (TextView)v;
				tv.setTextColor(TextColor_Nor);
				tv.setCompoundDrawables(null, null, null, null);
			}else{
				// at most two entries can be selected
				if (selectedArray.size() < 2){
						selectedArray.add(selectedName);
						TextView tv = (TextView)v;
						setSelected(tv);
					}
				}
			}
	}
	
	/**
	 * Marks a label as selected with the highlight color and the selected icon, drawn before the
	 * text.
	 */
	private void setSelected(TextView tv){
		tv.setTextColor(TextColor_Sel);
		Drawable drawableRight = getResources().getDrawable(R.drawable.selected);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
		// minimum size here; without them the icon would not show.
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		tv.setCompoundDrawables(drawableRight, null, null, null);
	}
}
