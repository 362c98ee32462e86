/*
 * Lets the user pick a city or, when the "type" extra is 2, a bank during registration, and
 * returns the choice to the caller. onCreate sets the mode-specific hint, header and tip image,
 * binds the views, then initData loads a preset list from DataBaseService and hands it to
 * refreshSearchResult, which lays entries out four per row. Typing in the search box runs
 * onTextChanged, which swaps in matching rows or restores the preset list when the box is blank.
 * Tapping a cell finishes with the entry's name and code; the cancel image finishes with
 * RESULT_CANCELED.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Model.RegCityEntity;
import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时选择城市或银行的页面
 */
public class RegistCitySelectActivity extends Activity implements View.OnClickListener,TextWatcher{
	private final String TAG="RegistCitySelectActivity";
	private DataBaseService service=new DataBaseService();
	private EditText mSearchKeyEt;
	private ImageView mCancelBtn;
	private Button btnClear;
	private LinearLayout mSearchResultLl;
	/**
	 * Entries currently on screen; both the preset load and every search replace it with a fresh
	 * list rather than appending.
	 */
	private List<RegCityEntity> hotCities;
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_city_select);
		mInflater = LayoutInflater.from(this);
		// The activity must be started with extras; "type" 2 selects bank mode and any other value
		// city mode, and the same check is repeated wherever the mode matters.
		if(getIntent().getExtras().getInt("type")==2){
			((EditText)findViewById(R.id.et_searchkey)).setHint("搜索银行  (中文/拼音)");
			((TextView)findViewById(R.id.tv_hot_citys)).setText("合作银行");
			((ImageView)findViewById(R.id.iv_selecttip)).setImageResource(R.drawable.selectbank_tip);
		}else{
			((EditText)findViewById(R.id.et_searchkey)).setHint("搜索城市  (中文/拼音)");
			((TextView)findViewById(R.id.tv_hot_citys)).setText("热门城市");
			((ImageView)findViewById(R.id.iv_selecttip)).setImageResource(R.drawable.selectcitytip);
		}
		
		// initView has to run first so the fields are bound before listeners are attached and
		// initData renders into mSearchResultLl.
		initView();
		initEvent();

		initData();
	}

	private void initView() {
		mCancelBtn = (ImageView) findViewById(R.id.btn_cancel);
		mSearchResultLl = (LinearLayout) findViewById(R.id.ll_searchresult);
		mSearchKeyEt = (EditText) findViewById(R.id.et_searchkey);
		btnClear = (Button) findViewById(R.id.btn_clear);
		btnClear.setVisibility(View.GONE);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged with a blank key, which reloads the preset
				// list.
				btnClear.setVisibility(View.GONE);
				mSearchKeyEt.setText("");
			}
		});
	}

	private void initEvent() {
		mCancelBtn.setOnClickListener(this);
		mSearchKeyEt.addTextChangedListener(this);
	}

	private void initData() {		
		try{
			hotCities=new ArrayList<RegCityEntity>();
			if(getIntent().getExtras().getInt("type")==2){
				// Bank entries take bankCode as the code and bankName as the label.
				List<JSONObject> object=service.FindAll("Banks","[index]","28");
				try {
					for (int i = 0; i <object.size(); i++) {
						String key = object.get(i).get("bankCode").toString();
						String value=object.get(i).get("bankName").toString();
						hotCities.add(new RegCityEntity(key, value));
					}					
				} catch (JSONException e) {
					FoundationalTools.markException(e);
				}				
			}else{
				List<JSONObject> object=service.FindAll("Citys","[index]","28");
	
				try {
					for (int i = 0; i <object.size(); i++) {
						String key = object.get(i).get("code").toString();
						// Every 市 character is stripped from preset city labels; search results
						// keep the full name.
						String value=object.get(i).get("city").toString().replaceAll("市", "");
						hotCities.add(new RegCityEntity(key, value));
					}				
				} catch (JSONException e) {
					FoundationalTools.markException(e);
				}
				
			}

			// A JSONException inside a loop keeps the entries added so far and still renders them;
			// any other failure is printed and skips rendering.
			refreshSearchResult(hotCities);	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the grid from scratch: full rows of four, then one partial row for the remainder.
	 * For 10 entries, iDiveResult is 2 and odd is 2, so rows 0 and 1 hold entries 0–7 and a
	 * partial row holds 8 and 9. An empty list adds no rows.
	 */
	private void refreshSearchResult(List<RegCityEntity> res) {
		mSearchResultLl.removeAllViews();
		final int iDiveResult=res.size()/4;
		final int odd=res.size()%4;
		View view;
		for (int i = 0; i < iDiveResult; i++) {
			view = mInflater.inflate(R.layout.regist_city_select_row, null);
			// The first full row always gets the "first" background, even when it is also the last
			// row. A full row that is last gets the "mid" background if a partial row follows.
			if(i==0){
				view.setBackgroundResource(R.drawable.regist_cityselect_list_first);
			}else if(i==iDiveResult-1){	
				if(odd!=0){
					view.setBackgroundResource(R.drawable.regist_cityselect_list_mid);
				}else{
					view.setBackgroundResource(R.drawable.regist_cityselect_list_last);
				}
			}else{
				view.setBackgroundResource(R.drawable.regist_cityselect_list_mid);
			}
			
			TextView tv = (TextView) view.findViewById(R.id.tv_alias_1);
			// Entry index is row times four plus the column, so row 1 reads entries 4–7.
			final RegCityEntity entity = res.get(i*4+0);
			setTextView(tv,entity);
			
			tv = (TextView) view.findViewById(R.id.tv_alias_2);
			final RegCityEntity entity2 = res.get(i*4+1);
			setTextView(tv,entity2);
			
			tv = (TextView) view.findViewById(R.id.tv_alias_3);
			final RegCityEntity entity3 = res.get(i*4+2);
			setTextView(tv,entity3);
			
			tv = (TextView) view.findViewById(R.id.tv_alias_4);
			final RegCityEntity entity4 = res.get(i*4+3);
			setTextView(tv,entity4);
			
			mSearchResultLl.addView(view);
		}
		
		// With no full rows (fewer than four entries), the partial row is the only row and uses
		// the corner background.
		if(odd!=0){
			view = mInflater.inflate(R.layout.regist_city_select_row, null);
			if(iDiveResult==0){
				view.setBackgroundResource(R.drawable.regist_cityselect_list_corner);
			}else{
				view.setBackgroundResource(R.drawable.regist_cityselect_list_last);
			}
			final TextView tv_1 = (TextView) view.findViewById(R.id.tv_alias_1);
			final TextView tv2 = (TextView) view.findViewById(R.id.tv_alias_2);
			final TextView tv3 = (TextView) view.findViewById(R.id.tv_alias_3);
			final TextView tv4 = (TextView) view.findViewById(R.id.tv_alias_4);
			
			// Bank mode sets 16sp on all four cells, including ones that stay hidden.
			if(getIntent().getExtras().getInt("type")==2){
				tv_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}
			
			// Unused cells are INVISIBLE rather than GONE so they keep their width and the filled
			// cells line up with the full rows.
			if(odd==1){
				tv_1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.INVISIBLE);
				tv3.setVisibility(View.INVISIBLE);
				tv4.setVisibility(View.INVISIBLE);
				
				final RegCityEntity entity = res.get(iDiveResult*4+0);
				setTextView(tv_1,entity);
				
			}else if(odd==2){
				tv_1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.INVISIBLE);
				tv4.setVisibility(View.INVISIBLE);
				
				final RegCityEntity entity = res.get(iDiveResult*4+0);
				setTextView(tv_1,entity);
				
				final RegCityEntity entity2 = res.get(iDiveResult*4+1);
				setTextView(tv2,entity2);
			}else if(odd==3){
				tv_1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.VISIBLE);
				tv4.setVisibility(View.INVISIBLE);
				
				final RegCityEntity entity = res.get(iDiveResult*4+0);
				setTextView(tv_1,entity);
				
				final RegCityEntity entity2 = res.get(iDiveResult*4+1);
				setTextView(tv2,entity2);
				
				final RegCityEntity entity3 = res.get(iDiveResult*4+2);
				setTextView(tv3,entity3);
			}
			
			mSearchResultLl.addView(view);
		}

	}
	
	/**
	 * Shows the entry's alias, stores its code as the view tag, and makes the cell finish the
	 * activity with that entry.
	 */
	private void setTextView(TextView tv,final RegCityEntity entity){
		if(getIntent().getExtras().getInt("type")==2){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}
		tv.setText(entity.getAlias());
		tv.setTag(entity.getCode());

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("name", entity.getAlias());
				data.putExtra("code", entity.getCode());
				// The result code is the "type" value itself, not RESULT_OK, with the choice in
				// the "name" and "code" extras.
				setResult(getIntent().getExtras().getInt("type"), data);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only mCancelBtn is registered with this listener.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}


	@Override
	public void afterTextChanged(Editable arg0) {
		
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, so each keystroke triggers a new database query and a full grid
		// rebuild.
		String searchKeyString = mSearchKeyEt.getText().toString();
		// A key made only of whitespace counts as empty: the header and tip reappear and the
		// preset list is reloaded.
		if (searchKeyString == null || searchKeyString.isEmpty() || searchKeyString.trim().isEmpty()) {
			findViewById(R.id.rl_hotcity).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_selecttip).setVisibility(View.VISIBLE);
			initData();
			btnClear.setVisibility(View.GONE);
		} else {
			btnClear.setVisibility(View.VISIBLE);
			
			try{
				findViewById(R.id.rl_hotcity).setVisibility(View.GONE);
				findViewById(R.id.iv_selecttip).setVisibility(View.GONE);

				// Splitting on single spaces means "bei jing" gives two terms; consecutive spaces
				// produce empty terms, which are passed on unchanged.
				String[] par = mSearchKeyEt.getText().toString().split(" ");
				//搜索结果
				hotCities=new ArrayList<RegCityEntity>();
				if(getIntent().getExtras().getInt("type")==2){
					// Bank search looks in bankName and pinyin; city search looks in city and
					// pinyin.
					List<JSONObject> object=service.SearchLikeData("Banks", new String[]{"bankName","pinyin"}, par,
							" 1=1 ");
					try {
						for (int i = 0; i <object.size(); i++) {
							String key = object.get(i).get("bankCode").toString();
							String value=object.get(i).get("bankName").toString();
							hotCities.add(new RegCityEntity(key, value));
						}					
					} catch (JSONException e) {
						FoundationalTools.markException(e);
					}			

				}else{
					List<JSONObject> object=service.SearchLikeData("Citys", new String[]{"city","pinyin"}, par,
							" 1=1 ");
					try {
						for (int i = 0; i <object.size(); i++) {
							String key = object.get(i).get("code").toString();
							String value=object.get(i).get("city").toString();
							hotCities.add(new RegCityEntity(key, value));
						}					
					} catch (JSONException e) {
						FoundationalTools.markException(e);
					}					
				}
				refreshSearchResult(hotCities);		
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
