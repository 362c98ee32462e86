/*
 * Shows the options for one filter type, chosen by the type extra, and returns the user's choice
 * as an activity result. initproductArray picks the option array, the title and whether
 * multi-select is on. The adapter shares selectedArrayList to mark the picked rows. In
 * single-select mode a tapped row returns at once as one SelectKeyValue under result; in
 * multi-select mode rows toggle, and the confirm button returns the whole list under the same key.
 */
package com.allemex.P.activity.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.SelectKeyValue;
import com.allemex.P.adapter.SelectOptionsViewAdapter;

import java.util.ArrayList;

public class SelectOptionActivity extends BaseActivity {

	private ListView lView;
	private TextView titleTextView;

	/**
	 * Option rows for the current type, indexed by list position; the keys are codes, not
	 * positions, for example fund type row 2 (混合型) has key "0".
	 */
	private SelectKeyValue[] productArray;
	private SelectOptionsViewAdapter lViewAdapter;
	private boolean isMulSelect;
	/**
	 * Shared by reference with the adapter, so in-place changes appear after notifyDataSetChanged.
	 */
	private ArrayList<SelectKeyValue> selectedArrayList = new ArrayList<SelectKeyValue>(); // 已选择的
	private Button btnComfirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_options);

		btnComfirmButton = (Button) findViewById(R.id.btn_comfirm);
		btnComfirmButton.setVisibility(View.GONE);

		titleTextView = (TextView) findViewById(R.id.tv_title);

		// 视图就绪后再按类型初始化选项
		Intent intent = getIntent();
		if (intent != null) {
			// A missing type extra reads as 0, which matches no case and leaves productArray null
			// and the title unset.
			int type = intent.getIntExtra("type", 0);
			initproductArray(type);
		}

		lView = (ListView) findViewById(R.id.lv_products);
		lViewAdapter = new SelectOptionsViewAdapter(this, productArray);
		lViewAdapter.selectedArrayList = selectedArrayList;
		lView.setAdapter(lViewAdapter);

		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row always yields the same array instance, so contains and remove match an
				// earlier pick of that row.
				SelectKeyValue product = productArray[position];
				if (isMulSelect) {
					// Row 0 is the 不限 entry in every list; choosing it drops all other picks.
					if (position == 0) {
						selectedArrayList.clear();
						selectedArrayList.add(product);
					} else {
						if (selectedArrayList.contains(product)) {
							selectedArrayList.remove(product);
						} else {
							selectedArrayList.add(product);
						}
					}
					lViewAdapter.notifyDataSetChanged();
				} else {

					// Single select keeps exactly one entry, then returns it as a single
					// Parcelable result and closes.
					selectedArrayList.clear();
					if (!selectedArrayList.contains(product)) {
						selectedArrayList.add(product);
					}
					lViewAdapter.notifyDataSetChanged();

					// 立即返回
					Intent data = new Intent();
					data.putExtra("result", product);
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});

	}

	@Override
	protected void onActivityCreate() {

	}

	private void initproductArray(int type) {
		switch (type) {

		// 2.预期年化收益
		case 2:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),new SelectKeyValue("1", "高于市场平均收益") };
			titleTextView.setText("选择预期收益");
			break;
		// 3.收益类型
		case 3:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "保本"),
					new SelectKeyValue("2", "非保本") };
			titleTextView.setText("选择收益类型");
			break;
		// 4.投资金额
		case 4:
			isMulSelect = false;
			// Here 不限 has key "0" instead of the empty string used by the other types.
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("0", "不限"),
					new SelectKeyValue("1", "5万以下"),
					new SelectKeyValue("2", "10万以下"),
					new SelectKeyValue("3", "50万以下"),
					new SelectKeyValue("4", "100万以下"),
					new SelectKeyValue("5", "100万以上") };
			titleTextView.setText("选择投资金额");
			break;
		// 5.投资期限
		case 5:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "1个月以内"),
					new SelectKeyValue("2", "1-3个月"),
					new SelectKeyValue("3", "3-6个月"),
					new SelectKeyValue("4", "6-12个月"),
					new SelectKeyValue("5", "12月以上") };
			titleTextView.setText("选择投资期限");
			break;
		// 6.币种
		case 6:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("CNY", "人民币"),
					new SelectKeyValue("USD", "美元"),
					new SelectKeyValue("AUD", "澳元"),
					new SelectKeyValue("EUR", "欧元"),
					new SelectKeyValue("HKD", "港币"),
					new SelectKeyValue("GBP", "英镑"),
					new SelectKeyValue("NZD","新西兰元"),
					new SelectKeyValue("JPY","日元"),
					new SelectKeyValue("CAD","加拿大币")
			};
			titleTextView.setText("选择币种");
			break;
		// 7.基金类型
		case 7:
			// Fund types are the only multi-select list, so only this case shows the confirm
			// button.
			isMulSelect = true;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "股票型"),
					new SelectKeyValue("0", "混合型"),
					new SelectKeyValue("2", "债券型"),
					new SelectKeyValue("3", "货币型"), 
					new SelectKeyValue("4", "QDII")
					};
			
			titleTextView.setText("选择基金类型");
			break;
		// 8.基金规模
		case 8:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "5亿以下"),
					new SelectKeyValue("2", "5-30亿"),
					new SelectKeyValue("3", "30-50亿"),
					new SelectKeyValue("4", "50-100亿"),
					new SelectKeyValue("5", "100亿以上") };
			titleTextView.setText("选择基金规模");
			break;
		// 9.基金排行
		case 9:
			isMulSelect = false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "一个月排名前20"),
					new SelectKeyValue("2", "3个月排名前20"),
					new SelectKeyValue("3", "6个月排名前20") };
			titleTextView.setText("选择基金排行");
			break;

		default:
			break;
		}

		// Runs after every case; for an unknown type isMulSelect keeps its false default and the
		// button stays hidden.
		btnComfirmButton.setVisibility(isMulSelect ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns all current picks as a parcelable list under result; the list is empty if the user
	 * confirms without choosing.
	 */
	public void btnComfirmClick(View view) {

		Intent data = new Intent();
		data.putParcelableArrayListExtra("result", selectedArrayList);
		setResult(RESULT_OK, data);
		finish();
	}

}
