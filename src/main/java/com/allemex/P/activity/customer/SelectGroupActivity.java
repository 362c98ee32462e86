/*
 * An Android screen for picking several customer groups from a list, creating new groups, and
 * handing the chosen group IDs back to the screen that opened it. onCreate wires up the views and
 * calls initData, which fetches the groups through BusinessHelper. The callback gives each group a
 * thumbnail, keeps the non-system groups in cusList sorted by name, and restores or adds
 * selections. The adapter draws cusList and marks a row as selected when its group is in
 * selectCusList; item clicks toggle that membership. Confirm returns the selected GroupIds only
 * when the Intent carries IsGoBack set to true.
 */
package com.allemex.P.activity.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.ImageCache;
import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * 选择客户组
 * 
 */
public class SelectGroupActivity extends BaseActivity implements OnClickListener {

	/**
	 * Only non-system groups, sorted by name. List row positions are indexes into this list, so
	 * the item click handler reads it directly by position.
	 */
	private ArrayList<CustomerGroup> cusList = new ArrayList<CustomerGroup>();// 客户组列表
	/**
	 * initData never clears this list, so selections survive a reload. Membership is tested with
	 * List.contains, which relies on CustomerGroup's equals.
	 */
	private ArrayList<CustomerGroup> selectCusList = new ArrayList<CustomerGroup>();// 选择的客户组列表

	private Button btnAddGroup;// 添加用户组按钮
	private Button btnComfirm;// 确认按钮

	private SelectGroupAdapter adapter = null;// 客户组列表适配器
	private ListView listView;
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_select_customer);
		layoutInflater = LayoutInflater.from(this);

		((TextView) findViewById(R.id.tv_title)).setText("选择客户组");
		findViewById(R.id.iv_left).setOnClickListener(this);

		btnAddGroup = (Button) findViewById(R.id.btn_right);
		btnAddGroup.setVisibility(View.VISIBLE);
		btnAddGroup.setText("新建组");
		listView = (ListView) findViewById(R.id.listview1);

		btnComfirm = (Button) findViewById(R.id.btn_comfirm);
		btnComfirm.setOnClickListener(this);

		adapter = new SelectGroupAdapter();
		listView.setAdapter(adapter);

		// 监听相关事件
		setEvent();

		// An empty name means no newly created group needs to be pre-selected.
		initData("");
	}

	/**
	 * 获得数据集合
	 */
	private void initData(final String content) {
		// Each request passes a fresh random UUID string as its identifier.
		BusinessHelper.getInstance().GetGroupList(this, UUID.randomUUID()
				.toString(), new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result) {
				final ArrayList<CustomerGroup> list = (ArrayList<CustomerGroup>) result;
				// runOnUiThread makes the list, button and adapter changes run on the main thread,
				// whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the previous list, selection and button text
						// unchanged.
						if (list != null) {
							cusList.clear();

							for (CustomerGroup group : list) {
								// TypeString starts empty. The branches below set it to "无" when
								// no picture is available, and getView then shows the no-data
								// background with that text.
								group.TypeString = "";
								// System groups take their icon and label from the group itself.
								// They get no composed picture and are later left out of cusList.
								if (group.IsSystemGroup) {// 系统组
									int img = group.getTypeDrawable();
									group.intDrawable = img;

									group.BgDrawable = null;
									group.TypeString = group.getType();
								} else {

									// 拿到组中的客户
									ArrayList<MCustomer> customers = CustomerCache
											.getInstance().GetCustomerByGroupId(
													group.GroupId);
									// For other groups the thumbnail depends on how many customers
									// the group has: 0 gives the placeholder, 1 a rounded head, 2
									// or 3 a spliced image of all of them, and 4 or more a spliced
									// image of the first four.
									if (customers.size() == 0) {
										int img = R.drawable.linearlayout_nodata;
										group.intDrawable = img;
										group.TypeString = "无";

									} else if (customers.size() == 1) { // 只用一张图片
										final MCustomer customerLocalCustomer = customers
												.get(0);
										// The cache key is "Group" followed by the customers'
										// picUrl values joined together. For example, picUrls "a"
										// and "b" give "Groupab", so the same customers in the
										// same order share one cached bitmap. The callback builds
										// the bitmap for that key.
										String key = "Group"
												+ customerLocalCustomer.picUrl;
										Bitmap bitmap = ImageCache
												.getInstance()
												.GetCachedBitmap(
														key,
														new ImageCache.GetBitmapCacheCallback() {
															@Override
															public Bitmap GetBitmap(
																	String key) {
																// The single head is rounded with a corner value of
																// 25.
																return BitmapHelper
																		.GetRoundedCornerBitmap2(
																				customerLocalCustomer
																						.GetCustomerSourceHead(SelectGroupActivity.this),
																				25);
															}
														});
										// If no bitmap comes back, the row falls back to the
										// placeholder resource labelled "无".
										if (bitmap != null) {
											group.BgDrawable = BitmapHelper
													.BitmapToDrawable(bitmap);
											group.TypeString = "";
										} else {
											int img = R.drawable.linearlayout_nodata;
											group.BgDrawable = null;
											group.intDrawable = img;
											group.TypeString = "无";

										}
									} else if (customers.size() == 2) {// 拼接2张图片
										final MCustomer customerLocalCustomer1 = customers
												.get(0);

										final MCustomer customerLocalCustomer2 = customers
												.get(1);
										String key = "Group"
												+ customerLocalCustomer1.picUrl
												+ customerLocalCustomer2.picUrl;
										Bitmap bitmap = ImageCache
												.getInstance()
												.GetCachedBitmap(
														key,
														new ImageCache.GetBitmapCacheCallback() {
															@Override
															public Bitmap GetBitmap(
																	String key) {
																Bitmap bitmap1 = customerLocalCustomer1
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap2 = customerLocalCustomer2
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																return BitmapHelper
																		.SpliceBitMap(
																				bitmap1,
																				bitmap2);
															}
														});

										if (bitmap != null) {
											group.BgDrawable = BitmapHelper
													.BitmapToDrawable(bitmap);
											group.TypeString = "";
										} else {
											int img = R.drawable.linearlayout_nodata;
											group.intDrawable = img;
											group.BgDrawable = null;
											group.TypeString = "无";
										}

									} else if (customers.size() == 3) {// 拼接3张图片

										final MCustomer customerLocalCustomer1 = customers
												.get(0);
										final MCustomer customerLocalCustomer2 = customers
												.get(1);
										final MCustomer customerLocalCustomer3 = customers
												.get(2);

										String key = "Group"
												+ customerLocalCustomer1.picUrl
												+ customerLocalCustomer2.picUrl
												+ customerLocalCustomer3.picUrl;
										Bitmap bitmap = ImageCache
												.getInstance()
												.GetCachedBitmap(
														key,
														new ImageCache.GetBitmapCacheCallback() {
															@Override
															public Bitmap GetBitmap(
																	String key) {
																Bitmap bitmap1 = customerLocalCustomer1
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap2 = customerLocalCustomer2
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap3 = customerLocalCustomer3
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																return BitmapHelper
																		.SpliceBitMap(
																				bitmap1,
																				bitmap2,
																				bitmap3);
															}
														});

										// Unlike the one- and two-customer branches, success here
										// does not set TypeString again. It stays at the empty
										// string assigned at the top of the loop.
										if (bitmap != null) {
											group.BgDrawable = BitmapHelper
													.BitmapToDrawable(bitmap);
										} else {
											int img = R.drawable.linearlayout_nodata;
											group.intDrawable = img;
											group.BgDrawable = null;
											group.TypeString = "无";
										}
									} else if (customers.size() >= 4) { // 拼接4张图片

										final MCustomer customerLocalCustomer1 = customers
												.get(0);
										final MCustomer customerLocalCustomer2 = customers
												.get(1);
										final MCustomer customerLocalCustomer3 = customers
												.get(2);
										final MCustomer customerLocalCustomer4 = customers
												.get(3);
										String key = "Group"
												+ customerLocalCustomer1.picUrl
												+ customerLocalCustomer2.picUrl
												+ customerLocalCustomer3.picUrl
												+ customerLocalCustomer4.picUrl;
										Bitmap bitmap = ImageCache
												.getInstance()
												.GetCachedBitmap(
														key,
														new ImageCache.GetBitmapCacheCallback() {
															@Override
															public Bitmap GetBitmap(
																	String key) {
																Bitmap bitmap1 = customerLocalCustomer1
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap2 = customerLocalCustomer2
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap3 = customerLocalCustomer3
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																Bitmap bitmap4 = customerLocalCustomer4
																		.GetCustomerSourceHead(SelectGroupActivity.this);
																return BitmapHelper
																		.SpliceBitMap(
																				bitmap1,
																				bitmap2,
																				bitmap3,
																				bitmap4);
															}
														});

										if (bitmap != null) {
											group.BgDrawable = BitmapHelper
													.BitmapToDrawable(bitmap);
										} else {
											int img = R.drawable.linearlayout_nodata;
											group.intDrawable = img;
											group.BgDrawable = null;
											group.TypeString = "无";
										}
									}
								}

								// System groups go through the loop but are never added, so they
								// cannot be listed or selected.
								if (!group.IsSystemGroup) {
									cusList.add(group);
								}

								// 选中新建的组
								if (!content.isEmpty()
										&& group.GroupName.equals(content)) {
									if (!selectCusList.contains(group)) {
										selectCusList.add(group);
									}
								}

							}

							// 重新排序
							Collections.sort(cusList,
									new Comparator<CustomerGroup>() {
										@Override
										public int compare(
												CustomerGroup lhs,
												CustomerGroup rhs) {
											// Groups with two non-empty names sort by
											// String.compareTo. A null or empty name sorts first,
											// and two such names compare equal.
											String l = lhs.GroupName == null ? "" : lhs.GroupName;
											String r = rhs.GroupName == null ? "" : rhs.GroupName;
											return l.compareTo(r);

										}
									});

							// 恢复传入的选中组
							boolean isGoBack = getIntent().getBooleanExtra(
									"IsGoBack", false);
							// When the caller asked for a result, the group IDs it passed in under
							// "groupIds" are re-selected. This runs after sorting and only for
							// groups that are in cusList.
							if (isGoBack) {
								ArrayList<String> groupIds = getIntent()
										.getStringArrayListExtra("groupIds");
								for (CustomerGroup mCustomerGroup : cusList) {
									if (groupIds.contains(mCustomerGroup.GroupId)
											&& !selectCusList
													.contains(mCustomerGroup)) {
										selectCusList.add(mCustomerGroup);
									}
								}
							}
							// 更新界面
							btnComfirm.setText("确定(" + selectCusList.size() + ")");

							adapter.notifyDataSetChanged();

							// If there are no non-system groups, the user is asked whether to
							// create one. Confirming calls CreateGroup and cancelling does
							// nothing.
							if (cusList.size() < 1) {
								DialogHelper.Confirm(SelectGroupActivity.this, "提示",
										"您还没有用户组，是否创建一个?", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												CreateGroup();
											}
										}, "取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 侦听相关事件
	 */
	private void setEvent() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Clicking a row adds its group to the selection if it is absent and removes it if
				// present. The list and the count on the confirm button are then redrawn.
				CustomerGroup mcusg = cusList.get(index);
				if (selectCusList.contains(mcusg)) {
					selectCusList.remove(mcusg);
				} else {
					selectCusList.add(mcusg);
				}
				adapter.notifyDataSetChanged();
				btnComfirm.setText("确定(" + selectCusList.size() + ")");
			}
		});

		btnAddGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateGroup();
			}
		});
	}

	/**
	 * 创建用户组
	 */
	protected void CreateGroup() {
		// Asks for a group name, then saves it with SaveGroup. A null input result, for example a
		// cancelled dialog, does nothing. On success initData reloads with the new name so that
		// group ends up selected; on failure a toast is shown.
		DialogHelper.ShowInputDialog(this, "新建组", "请输入组名", "",
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						if (result != null) {
							final String content = (String) result;
							BusinessHelper.getInstance().SaveGroup(
									SelectGroupActivity.this,
									UUID.randomUUID().toString(), content,
									new CallBackFunction() {
										@Override
										public void OnBusinessReturn(Object result) {
											// The save result is unboxed from a Boolean, so the
											// callback must deliver a non-null Boolean.
											boolean bsuccess = (Boolean) result;
											if (bsuccess) {
												initData(content);
											} else {// 创建用户组失败
												Toast.makeText(SelectGroupActivity.this, "创建用户组失败！", Toast.LENGTH_SHORT).show();
											}
										}
									});
						}
					}
				}, 8);
	}

	@Override
	protected void onActivityCreate() {
	}

	/**
	 * Draws each group in cusList as a row with its name, customer count, thumbnail and a selected
	 * or unselected mark.
	 */
	class SelectGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cusList != null ? cusList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is empty; otherwise it returns the group at position.
			return cusList != null && cusList.size() > 0 ? cusList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0, so callers must go by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomerGroup entity = cusList.get(position);
			// A new holder is created on every call, but it is replaced by the one stored in the
			// tag when a recycled row is reused.
			MyLstViewHolder holder = new MyLstViewHolder();

			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.customer_group_select_item, null);
				holder.ivSel = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvRiskTest = (TextView) convertView
						.findViewById(R.id.tv_RiskTest);
				holder.tvtype = (TextView) convertView
						.findViewById(R.id.tv_typeIndex);
				holder.ll_head_line = (LinearLayout) convertView
						.findViewById(R.id.ll_typeLine);
				holder.ivReddot = (ImageView) convertView
						.findViewById(R.id.iv_reddot);
				convertView.setTag(holder);
			} else {
				holder = (MyLstViewHolder) convertView.getTag();
			}
			holder.tvName.setText(entity.GroupName);
			holder.tvRiskTest.setText(String.valueOf(entity.CustomerCount)
					+ "人");

			// System groups and a group named exactly "VIP" get no divider background; all other
			// rows get the line drawable.
			if (entity.IsSystemGroup || entity.GroupName.equals("VIP")) {
				holder.ll_head_line.setBackgroundResource(0);
			} else {
				holder.ll_head_line
						.setBackgroundResource(R.drawable.linearlayout_line);
			}
			// Thumbnails are chosen in this order: a "无" label shows the placeholder with that
			// text; system groups or groups without a bitmap use the resource in intDrawable;
			// anything else uses the composed bitmap as the background with empty text.
			if (entity.TypeString != null && entity.TypeString.equals("无")) {
				holder.tvtype.setText(entity.TypeString);
				holder.tvtype
						.setBackgroundResource(R.drawable.linearlayout_nodata);
			} else {
				if (entity.IsSystemGroup || entity.BgDrawable == null) {
					holder.tvtype.setText(entity.TypeString);
					holder.tvtype.setBackgroundResource(entity.intDrawable);
				} else {
					holder.tvtype.setText("");
					holder.tvtype.setBackgroundDrawable(entity.BgDrawable);
				}
			}

			// The mark reflects whether this group is in the selection, so it stays correct after
			// rows are recycled.
			if (selectCusList.contains(entity)) {
				holder.ivSel.setImageResource(R.drawable.selectedcell);
			} else {
				holder.ivSel.setImageResource(R.drawable.unselectcell);
			}

			return convertView;
		}

		/**
		 * 优化Listview
		 */
		class MyLstViewHolder {
			public ImageView ivReddot, ivSel;
			public TextView tvName;
			public TextView tvRiskTest;
			public TextView tvtype;
			public LinearLayout ll_head_line;
			public RelativeLayout rl_head;
			ArrayList<MCustomer> customers;
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen without setting a result.
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		case R.id.btn_comfirm:
			// With IsGoBack true, the selected GroupIds are returned under "groupIds" in the order
			// they were selected, with result code 101. Otherwise the screen closes without
			// calling setResult, so the caller receives RESULT_CANCELED.
			boolean isGoBack = getIntent().getBooleanExtra("IsGoBack", false);
			if (isGoBack) {
				Intent data = new Intent();
				ArrayList<String> groupIds = new ArrayList<String>();
				if (selectCusList != null) {
					for (CustomerGroup mcusg : selectCusList) {
						groupIds.add(mcusg.GroupId);
					}
				}
				data.putStringArrayListExtra("groupIds", groupIds);
				setResult(101, data);
				this.finish();
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}


}
