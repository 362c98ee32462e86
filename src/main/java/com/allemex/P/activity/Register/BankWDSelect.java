/*
 * Lets the logged-in user pick a branch of their own bank in their city, and returns the pick to
 * the caller. InitData loads the branches, adds a catch-all entry with PinYin "#", and sorts the
 * list by PinYin. It then builds an AlphabetIndexer over a cursor made from the adapter. The
 * indexer is shared three ways: the adapter uses it to put a letter header on the first row of
 * each section, the scroll listener uses it to drive a floating header that the next section
 * pushes up, and SideBar touches use it to find a row and jump there through the Handler. Tapping
 * a row finishes with RESULT_OK and the extras "name" and "code".
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.ListIndexCusor;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.ui.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BankWDSelect extends Activity {
	/**
	 * A section index is also the index of its letter in this string: section 0 is '#', section 1
	 * is 'A', and so on, which is why the header text is read with charAt(section).
	 */
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView lvBranch;
	private View topbar;
	private AlphabetIndexer indexer;
	private TextView title;
	private LinearLayout titleLayout;
	private LayoutInflater layoutInf;
	/**
	 * Starts at -1 so that the first onScroll call always differs from it and sets the header
	 * letter.
	 */
	private int lastFirstVisibleItem = -1;
	private ArrayList<MBranch> mLvDatas;
	private CityBankAdapter listAdapter;

	/**
	 * Each message with what == 0 carries a list position in arg1, and the list scrolls so that
	 * row is at the top.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {

				int section = msg.arg1;
				lvBranch.setSelection(section);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_wd_select);
		mLvDatas = new ArrayList<MBranch>();
		layoutInf = LayoutInflater.from(this);
		InitUI();
		InitData();
	}

	public void InitUI() {
		topbar = findViewById(R.id.top_bar);
		((TextView) topbar.findViewById(R.id.tv_title)).setText("所有网点");
		lvBranch = (ListView) findViewById(R.id.lv_branch);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		title = (TextView) findViewById(R.id.tv_letter);

		lvBranch.setOnItemClickListener(itemClickListener);
		SideBar sideBar = (SideBar) this.findViewById(R.id.sideBar1);
		((ImageButton) topbar.findViewById(R.id.iv_left))
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A result code of 0 equals RESULT_CANCELED, so the caller receives no
						// extras.
						setResult(0);
						finish();
					}
				});
		sideBar.setOnSidebarTouchListener(new SideBar.OnSidebarTouchListener() {
			
			@Override
			public boolean OnTouch(MotionEvent event, int section) {
				
				try {
					// The indexer stays null until InitData succeeds, so sidebar touches do
					// nothing before then; only down and move events are handled.
					if ((indexer != null)
						&& ((event.getAction() == MotionEvent.ACTION_DOWN) || (event
								.getAction() == MotionEvent.ACTION_MOVE))) {

						int position = indexer.getPositionForSection(section);

						if (position != -1) {
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.arg1 = position;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true consumes every sidebar touch, including ones that are ignored
				// here.
				return true;
			}
		});
		lvBranch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (indexer != null) {
					if (firstVisibleItem < 0) {
						titleLayout.setVisibility(View.GONE);
					} else {
						titleLayout.setVisibility(View.VISIBLE);

						// The floating header shows the section of the top visible row, and
						// nextSecPosition is where the following section starts.
						int section = indexer
								.getSectionForPosition(firstVisibleItem); // 根据位置获取分区
						int nextSecPosition = indexer
								.getPositionForSection(section + 1);

						if (firstVisibleItem != lastFirstVisibleItem) {

							// When the top row changes, the header is first snapped back to its
							// resting place and given the new letter.
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
									.getLayoutParams();
							params.topMargin = 0;
							titleLayout.setLayoutParams(params);
							title.setText(String.valueOf(ALPHABET_SEQUENCE
									.charAt(section)));
						}
						// This is true when the top row is the last row of its section, so the
						// next section's row is directly below it and pushes the header up.
						if (nextSecPosition == firstVisibleItem + 1) {
							View childView = view.getChildAt(0);
							if (childView != null) {
								int titleHeight = titleLayout.getHeight();
								int bottom = childView.getBottom();
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
										.getLayoutParams();
								if (bottom < titleHeight) {
									// The header moves up by as much as it overlaps the row below.
									// For example, with a header 40 px tall and a top-row bottom
									// edge at 25 px, topMargin becomes -15.
									float pushedDistance = bottom
											- titleHeight;
									params.topMargin = (int) pushedDistance;
									titleLayout.setLayoutParams(params);
								} else {
									if (params.topMargin != 0) {
										params.topMargin = 0;
										titleLayout.setLayoutParams(params);
									}

								}
							}
						}
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});
	}

	public void InitData() {
		mLvDatas.clear();
		try {
			MUser user = LoginUserCache.getInstance().userInfo;
			// If user is null, this throws; the catch below then leaves the indexer null and no
			// adapter is set.
			ArrayList<MBranch> datas = BranchCache.getInstance().getBranchByBankCode(user.BankCode,user.CityCode);
			
			// With no branches, or an empty bank code, the list ends up holding only the catch-all
			// entry.
			if(datas==null || user.BankCode.isEmpty() ){
				datas = new ArrayList<MBranch>();
			}
			
				MBranch branchOther = new MBranch();
				// The catch-all code is "-" followed by the city code and then the bank code. Its
				// PinYin "#" sorts before letters, so it lands in section 0 at the top.
				branchOther.BranchCode = "-" + user.CityCode + user.BankCode;
				branchOther.BankName = "其他(不在网点工作)";
				branchOther.PinYin = "#";
				datas.add(branchOther);

			if (datas != null) {
				// The indexer looks up sections on sorted data, so this sort keeps each letter's
				// rows together. A null PinYin is compared as an empty string.
				Collections.sort(datas, new Comparator<MBranch>() {

					@Override
					public int compare(MBranch lhs, MBranch rhs) {
						// An empty pinyin indexes as "#", section 0, so it sorts first.
						String l = lhs.PinYin == null ? "" : lhs.PinYin;
						String r = rhs.PinYin == null ? "" : rhs.PinYin;
						return l.compareTo(r);
					}
				});
				mLvDatas.addAll(datas);
			}

			// The adapter must exist before the indexer, because the cursor wraps it. The indexer
			// must then be handed to the adapter before setAdapter, because getView reads
			// sectionIndexer.
			listAdapter = new CityBankAdapter();
			indexer = new AlphabetIndexer(new ListIndexCusor(listAdapter), 0,
					ALPHABET_SEQUENCE);
			listAdapter.setSelectionIndexer(indexer);
			lvBranch.setAdapter(listAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped position, and it lines up with mLvDatas because the adapter
			// counts and reads from that same list.
			MBranch entity = mLvDatas.get(arg2);

			if (entity != null) {
				goback(entity.BankName, entity.BranchCode);
			}
		}
	};

	/**
	 * Returns the first character of the pinyin, or "#" when the pinyin is null or empty.
	 */
	private String getPinyinFirstLetter(String pinyin) {
		if (pinyin == null || pinyin.length() <= 0) {
			return "#";
		}
		return pinyin.substring(0, 1);
	}

	/**
	 * 返回选取的网点
	 * 
	 * @param name
	 * @param code
	 */
	private void goback(String name, String code) {
		Intent it = new Intent();

		it.putExtra("name", name);
		it.putExtra("code", code);
		this.setResult(RESULT_OK, it);
		BankWDSelect.this.finish();
	}

	class CityBankAdapter extends BaseAdapter {

		SectionIndexer sectionIndexer;

		public void setSelectionIndexer(SectionIndexer _sectionIndexer) {
			this.sectionIndexer = _sectionIndexer;
		}

		@Override
		public int getCount() {
			return mLvDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mLvDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers have to use the position rather than the id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder;
			// Recycled rows keep their ItemHolder in the view tag, which avoids new findViewById
			// calls.
			if (convertView == null) {
				convertView = layoutInf.inflate(R.layout.city_bank_row, null);

				holder = new ItemHolder();
				holder.line1 = convertView.findViewById(R.id.line1);
				holder.letterView = (TextView) convertView
						.findViewById(R.id.tv_letter);
				holder.line2 = convertView.findViewById(R.id.line2);
				holder.cityView = (TextView) convertView
						.findViewById(R.id.tv_city);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			MBranch dataBranch = mLvDatas.get(position);
			String name = dataBranch.BankName;

			String letter = dataBranch.PinYin;

			holder.cityView.setText(name);
			// Drawables, the header and the divider are reset on every bind, because a recycled
			// row may still show them from an earlier position.
			holder.cityView.setCompoundDrawables(null, null, null, null);

			holder.line1.setVisibility(View.GONE);

			holder.letterView.setVisibility(View.GONE);

			// A row gets a header only when it is the first row of its section. For example, if
			// rows 2 and 3 are both in section 'B', getPositionForSection returns 2, so only row 2
			// shows the letter. The header text comes from the row's own PinYin, not from the
			// section string.
			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);
			if (position == newPosition) {
				holder.letterView.setText(getPinyinFirstLetter(letter));
				holder.letterView.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views. line2 is looked up but never changed.
	 */
	class ItemHolder {
		public TextView cityView;
		public TextView letterView;
		public View line1;
		public View line2;
	}
}
