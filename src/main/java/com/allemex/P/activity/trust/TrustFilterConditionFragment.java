/*
 * Lets the user pick filter conditions for two product sections, a trust section and a PE section,
 * and then opens a filtered list screen. Only one section is shown at a time, and two toggle
 * buttons switch between them. onCreateView inflates the layout once, loadUI wires views and tags,
 * initConditionFromLocal restores the saved selections and fills defaults, and refreshUI writes
 * the summary labels, in that order. Each selection cell opens either a right-hand option menu
 * through MainLeftMenuActivity or SelectTrustCompanyActivity; each returned result goes into the
 * shared lists, is persisted by saveConditionToLocal and is redrawn by refreshUI. The confirm
 * button builds an MFilterCondition through getFilterCondition and starts TrustPEFilterActivity or
 * TrustFilterActivity, depending on isPE.
 */
package com.allemex.P.activity.trust;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectKeyValue;
import com.allemex.P.SelectTrustCompanyActivity;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrustFilterConditionFragment extends Fragment implements View.OnClickListener
{
	/**
	 * The selection lists hold SelectKeyValue entries, and initConditionFromLocal creates every
	 * one of them, so none is null after it runs. An entry with an empty keyString stands for the
	 * unrestricted choice labelled "不限". PE-suffixed fields belong to the PE section and the
	 * others to the trust section.
	 */
	private ArrayList<SelectKeyValue> minCap; // 最低投资金额
	private ArrayList<SelectKeyValue> minCapPE; // PE最低投资金额
	private ArrayList<SelectKeyValue> trustPeri; // 信托期限
	private ArrayList<SelectKeyValue> trustPeriPE; // PE信托期限
	private ArrayList<SelectKeyValue> trustType; // 信托类型
	private ArrayList<SelectKeyValue> trustTypePE; // PE信托类型
	private SelectKeyValue isStru; // 是否平台化
	private SelectKeyValue isStruPE; // PE是否平台化
	private ArrayList<SelectKeyValue> expectAmountMin; // 计划发行规模
	private ArrayList<SelectKeyValue> payInterests; // 兑付方式
	private ArrayList<SelectKeyValue> invFld; // 投资领域
	/**
	 * The company lists hold plain code strings taken from SelectTrustCompanyActivity's result. An
	 * empty list means no company restriction: refreshUI shows "不限" and getFilterCondition passes
	 * an empty list.
	 */
	private ArrayList<String> trustCompany; // 信托公司
	private ArrayList<String> trustPECompany; // PE信托公司

	/**
	 * 是否展示
	 */
	private boolean isShow = false;

	/**
	 * Read by the confirm button and forwarded unchanged to the filter activity as the "isShow"
	 * extra.
	 */
	public boolean IsShow()
	{

		return isShow;
	}

	public void setShow(boolean isShow)
	{

		this.isShow = isShow;
	}

	/**
	 * 是否推荐
	 */
	public boolean isRecommend = false;
	/**
	 * 是否产品库新增
	 */
	public boolean isProductLibAdd = false;

	/**
	 * Cached across onCreateView calls, so the inflated layout and the selections shown in it
	 * survive the fragment's view being requested again.
	 */
	private View rootView;
	/**
	 * Holds the view references found by loadUI. refreshUI and the section toggle both work
	 * through it, so loadUI must run before either of them.
	 */
	private TrustModle modle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the first call inflates and initialises; later calls reuse the same view and the
		// conditions already in memory, without reloading from storage.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.filter_condition_trust, null);
			loadUI(rootView);
			initConditionFromLocal();
			refreshUI();
		}
		else
		{
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned again; adding a view that still has a parent throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Chooses which section each click, each returned result and the confirm button apply to.
	 * loadUI sets it to true, so the PE section is shown first.
	 */
	private boolean isPE = false;

	/**
	 * The ids col1–col5 belong to the PE section and col6–col13 to the trust section. Each option
	 * cell gets an integer tag that onClick turns into the option-menu type: PE cells use 101,
	 * 111, 121 and 131, and trust cells use 10 to 16. For example, ly_col3 (tag 111) and ly_col8
	 * (tag 11) both open type 11, the term options. The company cells ly_col1 and ly_col6 get no
	 * tag.
	 */
	public void loadUI(View view)
	{
		modle = new TrustModle();
		modle.tv_TrustPE_TrustCompany = (TextView)view.findViewById(R.id.tv_col1);
		modle.tv_TrustPE_MinCap = (TextView)view.findViewById(R.id.tv_col2);
		modle.tv_TrustPE_TrustPeri = (TextView)view.findViewById(R.id.tv_col3);
		modle.tv_TrustPE_TrustType = (TextView)view.findViewById(R.id.tv_col4);
		modle.tv_TrustPE_IsStru = (TextView)view.findViewById(R.id.tv_col5);
		modle.tv_Trust_TrustCompany = (TextView)view.findViewById(R.id.tv_col6);
		modle.tv_Trust_ExpectAmountMin = (TextView)view.findViewById(R.id.tv_col7);
		modle.tv_Trust_TrustPeri = (TextView)view.findViewById(R.id.tv_col8);
		modle.tv_Trust_MinCap = (TextView)view.findViewById(R.id.tv_col9);
		modle.tv_Trust_PayInterests = (TextView)view.findViewById(R.id.tv_col10);
		modle.tv_Trust_InvFld = (TextView)view.findViewById(R.id.tv_col11);
		modle.tv_Trust_TrustType = (TextView)view.findViewById(R.id.tv_col12);
		modle.tv_Trust_IsStru = (TextView)view.findViewById(R.id.tv_col13);
		modle.cellView1 = view.findViewById(R.id.ly_col1);
		modle.cellView1.setOnClickListener(this);
		modle.cellView2 = view.findViewById(R.id.ly_col2);
		modle.cellView2.setOnClickListener(this);
		modle.cellView2.setTag(101);
		modle.cellView3 = view.findViewById(R.id.ly_col3);
		modle.cellView3.setOnClickListener(this);
		modle.cellView3.setTag(111);
		modle.cellView4 = view.findViewById(R.id.ly_col4);
		modle.cellView4.setOnClickListener(this);
		modle.cellView4.setTag(121);
		modle.cellView5 = view.findViewById(R.id.ly_col5);
		modle.cellView5.setOnClickListener(this);
		modle.cellView5.setTag(131);
		modle.cellView6 = view.findViewById(R.id.ly_col6);
		modle.cellView6.setOnClickListener(this);
		modle.cellView7 = view.findViewById(R.id.ly_col7);
		modle.cellView7.setOnClickListener(this);
		modle.cellView7.setTag(14);
		modle.cellView8 = view.findViewById(R.id.ly_col8);
		modle.cellView8.setOnClickListener(this);
		modle.cellView8.setTag(11);
		modle.cellView9 = view.findViewById(R.id.ly_col9);
		modle.cellView9.setOnClickListener(this);
		modle.cellView9.setTag(10);
		modle.cellView10 = view.findViewById(R.id.ly_col10);
		modle.cellView10.setOnClickListener(this);
		modle.cellView10.setTag(15);
		modle.cellView11 = view.findViewById(R.id.ly_col11);
		modle.cellView11.setOnClickListener(this);
		modle.cellView11.setTag(16);
		modle.cellView12 = view.findViewById(R.id.ly_col12);
		modle.cellView12.setOnClickListener(this);
		modle.cellView12.setTag(12);
		modle.cellView13 = view.findViewById(R.id.ly_col13);
		modle.cellView13.setOnClickListener(this);
		modle.cellView13.setTag(13);
		modle.trustBtn = (Button)view.findViewById(R.id.trustBt);
		modle.trustBtn.setOnClickListener(this);
		modle.trustPEBtn = (Button)view.findViewById(R.id.trustPEBt);
		modle.trustPEBtn.setOnClickListener(this);
		modle.sureBtn = (Button)view.findViewById(R.id.bt_col);
		modle.sureBtn.setOnClickListener(this);
		modle.lyTrust = view.findViewById(R.id.ly_trust);
		modle.lyTrustPE = view.findViewById(R.id.ly_trustpe);

		// Sets the same state as the trustPEBt branch in onClick, so the screen opens on the PE
		// section.
		isPE = true;
		modle.trustBtn.setBackgroundResource(R.drawable.btn_trust_unselect);
		modle.trustPEBtn.setBackgroundResource(R.drawable.btn_trustpe_select);
		modle.trustPEBtn.setTextColor(Color.WHITE);
		modle.trustBtn.setTextColor(Color.LTGRAY);
		modle.lyTrust.setVisibility(View.GONE);
		modle.lyTrustPE.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the last tag parsed in onClick; the result callback reads its own type from the
	 * returned bundle instead.
	 */
	private int type;

	/**
	 * Writes one summary label for each condition. For a list, null or empty shows "不限"; exactly
	 * one entry shows "不限" when its key is empty and otherwise that entry's valueString; two or
	 * more entries show a count, so three selected terms give "共3种". The labels of both sections
	 * are refreshed regardless of isPE.
	 */
	private void refreshUI()
	{
		if (trustCompany != null && trustCompany.size() >= 1)
		{
			// Company selections are shown only as a count with the 家 suffix, because only their
			// codes are kept in memory.
			modle.tv_Trust_TrustCompany.setText("共" + trustCompany.size() + "家");
		}
		else
		{
			modle.tv_Trust_TrustCompany.setText("不限");
		}

		if (trustPECompany != null && trustPECompany.size() >= 1)
		{
			modle.tv_TrustPE_TrustCompany.setText("共" + trustPECompany.size() + "家");
		}
		else
		{
			modle.tv_TrustPE_TrustCompany.setText("不限");
		}
		// 最低投资金额
		if (minCap != null && minCap.size() >= 1)
		{
			if (minCap.size() == 1)
			{
				if (minCap.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_MinCap.setText("不限");
				}
				else
				{
					modle.tv_Trust_MinCap.setText(minCap.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_MinCap.setText("共" + minCap.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_MinCap.setText("不限");
		}
		// 最低投资金额PE
		if (minCapPE != null && minCapPE.size() >= 1)
		{
			if (minCapPE.size() == 1)
			{
				if (minCapPE.get(0).keyString.isEmpty())
				{
					modle.tv_TrustPE_MinCap.setText("不限");
				}
				else
				{
					modle.tv_TrustPE_MinCap.setText(minCapPE.get(0).valueString);
				}
			}
			else
			{
				modle.tv_TrustPE_MinCap.setText("共" + minCapPE.size() + "种");
			}
		}
		else
		{
			modle.tv_TrustPE_MinCap.setText("不限");
		}
		// 信托期限
		if (trustPeri != null && trustPeri.size() >= 1)
		{
			if (trustPeri.size() == 1)
			{
				if (trustPeri.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_TrustPeri.setText("不限");
				}
				else
				{
					modle.tv_Trust_TrustPeri.setText(trustPeri.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_TrustPeri.setText("共" + trustPeri.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_TrustPeri.setText("不限");
		}
		// PE信托期限
		if (trustPeriPE != null && trustPeriPE.size() >= 1)
		{
			if (trustPeriPE.size() == 1)
			{
				if (trustPeriPE.get(0).keyString.isEmpty())
				{
					modle.tv_TrustPE_TrustPeri.setText("不限");
				}
				else
				{
					modle.tv_TrustPE_TrustPeri.setText(trustPeriPE.get(0).valueString);
				}
			}
			else
			{
				modle.tv_TrustPE_TrustPeri.setText("共" + trustPeriPE.size() + "种");
			}
		}
		else
		{
			modle.tv_TrustPE_TrustPeri.setText("不限");
		}
		// 信托类型
		if (trustType != null && trustType.size() >= 1)
		{
			if (trustType.size() == 1)
			{
				if (trustType.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_TrustType.setText("不限");
				}
				else
				{
					modle.tv_Trust_TrustType.setText(trustType.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_TrustType.setText("共" + trustType.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_TrustType.setText("不限");
		}
		// PE信托类型
		if (trustTypePE != null && trustTypePE.size() >= 1)
		{
			if (trustTypePE.size() == 1)
			{
				if (trustTypePE.get(0).keyString.isEmpty())
				{
					modle.tv_TrustPE_TrustType.setText("不限");
				}
				else
				{
					modle.tv_TrustPE_TrustType.setText(trustTypePE.get(0).valueString);
				}
			}
			else
			{
				modle.tv_TrustPE_TrustType.setText("共" + trustTypePE.size() + "种");
			}
		}
		else
		{
			modle.tv_TrustPE_TrustType.setText("不限");
		}

		// 是否平台化
		modle.tv_Trust_IsStru.setText(isStru.valueString);
		modle.tv_TrustPE_IsStru.setText(isStruPE.valueString);

		// 计划发行规模
		if (expectAmountMin != null && expectAmountMin.size() >= 1)
		{
			if (expectAmountMin.size() == 1)
			{
				if (expectAmountMin.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_ExpectAmountMin.setText("不限");
				}
				else
				{
					modle.tv_Trust_ExpectAmountMin.setText(expectAmountMin.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_ExpectAmountMin.setText("共" + expectAmountMin.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_ExpectAmountMin.setText("不限");
		}
		// 兑付方式
		if (payInterests != null && payInterests.size() >= 1)
		{
			if (payInterests.size() == 1)
			{
				if (payInterests.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_PayInterests.setText("不限");
				}
				else
				{
					modle.tv_Trust_PayInterests.setText(payInterests.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_PayInterests.setText("共" + payInterests.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_PayInterests.setText("不限");
		}
		// 投资领域
		if (invFld != null && invFld.size() >= 1)
		{
			if (invFld.size() == 1)
			{
				if (invFld.get(0).keyString.isEmpty())
				{
					modle.tv_Trust_InvFld.setText("不限");
				}
				else
				{
					modle.tv_Trust_InvFld.setText(invFld.get(0).valueString);
				}
			}
			else
			{
				modle.tv_Trust_InvFld.setText("共" + invFld.size() + "种");
			}
		}
		else
		{
			modle.tv_Trust_InvFld.setText("不限");
		}

	}

	// 选择信托公司的请求码
	private static final int ReqCode_Company = 4;

	/**
	 * Handles the SelectTrustCompanyActivity result started with ReqCode_Company (4). A resultCode
	 * of 0, the cancelled code, leaves everything unchanged. Otherwise the returned codes replace
	 * the company list of the section chosen by the current isPE, and the state is then saved and
	 * the labels redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0)
		{
			return;
		}
		if (requestCode == ReqCode_Company)
		{
			// The "selectedTrustCompanyCodes" extra must be present, because addAll dereferences
			// the returned list.
			ArrayList<String> ret = data.getStringArrayListExtra("selectedTrustCompanyCodes");
			if (isPE)
			{
				trustPECompany.clear();
				trustPECompany.addAll(ret);
			}
			else
			{
				trustCompany.clear();
				trustCompany.addAll(ret);
			}
			saveConditionToLocal();
			refreshUI();
		}
	}

	/**
	 * Dispatches on the clicked view id. Option cells open the right-hand menu, the two company
	 * cells open the company picker, bt_col confirms, and trustBt or trustPEBt switches the
	 * section.
	 */
	@Override
	public void onClick(View view)
	{

		// ly_col1 and ly_col6 are left out here because they carry no tag, which the parseInt
		// below needs.
		if (view.getId() == R.id.ly_col2 || view.getId() == R.id.ly_col3 || view.getId() == R.id.ly_col4
				|| view.getId() == R.id.ly_col5 || view.getId() == R.id.ly_col7 || view.getId() == R.id.ly_col8
				|| view.getId() == R.id.ly_col9 || view.getId() == R.id.ly_col10 || view.getId() == R.id.ly_col11
				|| view.getId() == R.id.ly_col12 || view.getId() == R.id.ly_col13) // 各项选择
		{
			// The Integer tag set in loadUI is recovered through toString and parseInt. PE tags
			// such as 101 fold into the same type code as trust tag 10. isPE picks which list is
			// sent as "default_list", or the single "default" for type 13. Types 14 to 16 always
			// send trust lists.
			type = Integer.parseInt(view.getTag().toString());
			Bundle data = new Bundle();
			switch (type)
			{
			case 10:
			case 101:
				data.putInt("type", 10);
				if (isPE)
				{
					data.putParcelableArrayList("default_list", minCapPE);
				}
				else
				{
					data.putParcelableArrayList("default_list", minCap);
				}
				break;
			case 11:
			case 111:
				data.putInt("type", 11);
				if (isPE)
				{
					data.putParcelableArrayList("default_list", trustPeriPE);
				}
				else
				{
					data.putParcelableArrayList("default_list", trustPeri);
				}
				break;
			case 12:
			case 121:
				data.putInt("type", 12);
				if (isPE)
				{
					data.putParcelableArrayList("default_list", trustTypePE);
				}
				else
				{
					data.putParcelableArrayList("default_list", trustType);
				}
				break;
			case 13:
			case 131:
				data.putInt("type", 13);
				if (isPE)
				{
					data.putParcelable("default", isStruPE);
				}
				else
				{
					data.putParcelable("default", isStru);
				}
				break;
			case 14:
				data.putInt("type", 14);
				data.putParcelableArrayList("default_list", expectAmountMin);
				break;
			case 15:
				data.putInt("type", 15);
				data.putParcelableArrayList("default_list", payInterests);
				break;
			case 16:
				data.putInt("type", 16);
				data.putParcelableArrayList("default_list", invFld);
				break;
			}

			// The menu can only be shown when the host is a MainLeftMenuActivity. When getActivity
			// returns null, the click does nothing.
			MainLeftMenuActivity menuActivity = (MainLeftMenuActivity)getActivity();
			if (menuActivity != null)
			{
				menuActivity.showRightMenu("selectoption_right_menu", data, true, new MainLeftMenuActivity.OnFragmentBackCallback()
				{
					@Override
					public void onFragmentBack(Bundle bundle)
					{
						// Runs when the menu returns. The type comes back in the bundle, and isPE
						// is read at this moment rather than at the time of the click. Each list
						// is cleared and refilled in place, so the same list objects stay
						// referenced. A null "result" leaves the list empty, which refreshUI shows
						// as "不限" and getFilterCondition treats as unrestricted.
						int type = bundle.getInt("type");
						ArrayList<SelectKeyValue> resut = bundle.getParcelableArrayList("result");
						switch (type)
						{
						case 10:
						case 101:
							if (isPE)
							{
								minCapPE.clear();
								if (resut != null)
								{
									minCapPE.addAll(resut);
								}
							}
							else
							{
								minCap.clear();
								if (resut != null)
								{
									minCap.addAll(resut);
								}
							}
							break;
						case 11:
						case 111:
							if (isPE)
							{
								trustPeriPE.clear();
								if (resut != null)
								{
									trustPeriPE.addAll(resut);
								}
							}
							else
							{
								trustPeri.clear();
								if (resut != null)
								{
									trustPeri.addAll(resut);
								}
							}
							break;
						case 12:
						case 121:
							if (isPE)
							{
								trustTypePE.clear();
								if (resut != null)
								{
									trustTypePE.addAll(resut);
								}
							}
							else
							{
								trustType.clear();
								if (resut != null)
								{
									trustType.addAll(resut);
								}
							}
							break;
						case 13:
						case 131:
							// The single-choice condition changes only when at least one entry
							// comes back, and the first entry is taken. A null or empty result
							// keeps the previous choice, so isStru and isStruPE never become null
							// here.
							if (resut != null && resut.size() > 0)
							{
								if (isPE)
								{
									isStruPE = resut.get(0);
								}
								else
								{
									isStru = resut.get(0);
								}
							}

							break;
						// Types 14 to 16 exist only in the trust section, so isPE is not consulted
						// for them.
						case 14:
							expectAmountMin.clear();
							if (resut != null)
							{
								expectAmountMin.addAll(resut);
								for (int i = 0; i < expectAmountMin.size(); i++)
								{
								}
							}
							break;
						case 15:
							payInterests.clear();
							if (resut != null)
							{
								payInterests.addAll(resut);
							}
							break;
						case 16:
							invFld.clear();
							if (resut != null)
							{
								invFld.addAll(resut);
							}
							break;
						}

						// Each menu result is persisted before the redraw, so the choice is
						// restored by initConditionFromLocal the next time the view is built from
						// scratch.
						saveConditionToLocal();
						refreshUI();
					}
				});
			}
		}
		else if (view.getId() == R.id.ly_col1 || view.getId() == R.id.ly_col6)
		{
			// The current section's code list is passed as "selected" so the picker can start from
			// it; the answer comes back through onActivityResult with ReqCode_Company.
			Intent mIntent = new Intent(getActivity(), SelectTrustCompanyActivity.class);
			if (isPE)
			{
				mIntent.putStringArrayListExtra("selected", trustPECompany);
			}
			else
			{
				mIntent.putStringArrayListExtra("selected", trustCompany);
			}
			startActivityForResult(mIntent, ReqCode_Company);
		}

		else if (view.getId() == R.id.bt_col)
		{
			// The JSON built here is only written to the log; the filter activity receives the
			// MFilterCondition object itself. Any exception while building the JSON is ignored,
			// and navigation still happens.
			String json = "";
			JSONObject jsonObject = new JSONObject();
			MFilterCondition cc = getFilterCondition();
			try
			{
				jsonObject.put("invFld", cc.invFld);
				jsonObject.put("expectAmountMin", cc.expectAmountMin);
				jsonObject.put("PayInterests", cc.payInterests);
				jsonObject.put("isStru", cc.isStru);
				jsonObject.put("isStruPE", cc.isStruPE);
				jsonObject.put("trustCompany", cc.trustCompany);
				jsonObject.put("trustPECompany", cc.trustPECompany);
				jsonObject.put("trustPeri", cc.trustPeri);
				jsonObject.put("trustPeriPE", cc.trustPeriPE);
				jsonObject.put("trustType", cc.trustType);
				jsonObject.put("trustTypePE", cc.trustTypePE);
				jsonObject.put("minCap", cc.minCap);
				jsonObject.put("minCapPE", cc.minCapPE);
				json = jsonObject.toString();
				LogManager.getInstance().saveLogToFile("TrustFilter@" + json);
			}catch (Exception e){

			}
			// isPE chooses the target screen. The public flags and the host intent's "customerIds"
			// list are passed through unchanged.
			Intent intent;
			if (isPE)
			{
				intent = new Intent(getActivity(), TrustPEFilterActivity.class);
			}
			else
			{
				intent = new Intent(getActivity(), TrustFilterActivity.class);
			}
			intent.putExtra("condition", cc);
			intent.putExtra("isShow", IsShow());
			intent.putExtra("isRecommend", isRecommend);
			intent.putExtra("isProductLibAdd", isProductLibAdd);
			intent.putExtra("customerIds", getActivity().getIntent().getStringArrayListExtra("customerIds"));
			startActivity(intent);
		}
		else if (view.getId() == R.id.trustBt)
		{
			// Switching sections changes only visibility and button styling. The conditions of
			// both sections are kept, and no refresh is needed because refreshUI always fills both
			// sections.
			isPE = false;
			modle.trustBtn.setBackgroundResource(R.drawable.btn_trust_select);
			modle.trustPEBtn.setBackgroundResource(R.drawable.btn_trustpe_unselect);
			modle.trustPEBtn.setTextColor(Color.LTGRAY);
			modle.trustBtn.setTextColor(Color.WHITE);
			modle.lyTrust.setVisibility(View.VISIBLE);
			modle.lyTrustPE.setVisibility(View.GONE);

		}
		else if (view.getId() == R.id.trustPEBt)
		{
			isPE = true;
			modle.trustBtn.setBackgroundResource(R.drawable.btn_trust_unselect);
			modle.trustPEBtn.setBackgroundResource(R.drawable.btn_trustpe_select);
			modle.trustPEBtn.setTextColor(Color.WHITE);
			modle.trustBtn.setTextColor(Color.LTGRAY);
			modle.lyTrust.setVisibility(View.GONE);
			modle.lyTrustPE.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Converts the selection lists into key-string lists for the filter screen. The company lists
	 * are copied as they are. For every other list, keys are added in order until an entry with an
	 * empty key appears; that entry clears what was collected and stops the loop, so an
	 * unrestricted entry anywhere in a list yields an empty list. For example, keys "a", "", "b"
	 * give [], and keys "a", "b" give ["a","b"]. isStru and isStruPE contribute only their
	 * keyString, so both must be non-null.
	 */
	public MFilterCondition getFilterCondition()
	{
		MFilterCondition condtion = new MFilterCondition();
		// 信托公司
		condtion.trustCompany = new ArrayList<String>();
		if (trustCompany != null)
		{
			condtion.trustCompany.addAll(trustCompany);
		}
		condtion.trustPECompany = new ArrayList<String>();
		if (trustPECompany != null)
		{
			condtion.trustPECompany.addAll(trustPECompany);
		}
		
		// 是否平台化
		condtion.isStru = isStru.keyString;
		condtion.isStruPE = isStruPE.keyString;

		// 信托类型
		condtion.trustType = new ArrayList<String>();
		if (trustType != null && trustType.size() > 0)
		{
			for (SelectKeyValue tmp : trustType)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.trustType.clear();
					break;
				}
				condtion.trustType.add(tmp.keyString);
			}
		}
		condtion.trustTypePE = new ArrayList<String>();
		if (trustTypePE != null && trustTypePE.size() > 0)
		{
			for (SelectKeyValue tmp : trustTypePE)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.trustTypePE.clear();
					break;
				}
				condtion.trustTypePE.add(tmp.keyString);
			}
		}
		// 信托期限
		condtion.trustPeri = new ArrayList<String>();
		if (trustPeri != null && trustPeri.size() > 0)
		{
			for (SelectKeyValue tmp : trustPeri)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.trustPeri.clear();
					break;
				}
				condtion.trustPeri.add(tmp.keyString);
			}
		}
		// PE信托期限
		condtion.trustPeriPE = new ArrayList<String>();
		if (trustPeriPE != null && trustPeriPE.size() > 0)
		{
			for (SelectKeyValue tmp : trustPeriPE)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.trustPeriPE.clear();
					break;
				}
				condtion.trustPeriPE.add(tmp.keyString);
			}
		}

		// 最低投资金额
		condtion.minCap = new ArrayList<String>();
		if (minCap != null && minCap.size() > 0)
		{
			for (SelectKeyValue tmp : minCap)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.minCap.clear();
					break;
				}
				condtion.minCap.add(tmp.keyString);
			}
		}
		condtion.minCapPE = new ArrayList<String>();
		if (minCapPE != null && minCapPE.size() > 0)
		{
			for (SelectKeyValue tmp : minCapPE)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.minCapPE.clear();
					break;
				}
				condtion.minCapPE.add(tmp.keyString);
			}
		}

		// 计划发行规模
		condtion.expectAmountMin = new ArrayList<String>();
		if (expectAmountMin != null && expectAmountMin.size() > 0)
		{
			for (SelectKeyValue tmp : expectAmountMin)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.expectAmountMin.clear();
					break;
				}
				condtion.expectAmountMin.add(tmp.keyString);
			}
		}

		// 兑付方式
		condtion.payInterests = new ArrayList<String>();
		if (payInterests != null && payInterests.size() > 0)
		{
			for (SelectKeyValue tmp : payInterests)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.payInterests.clear();
					break;
				}
				condtion.payInterests.add(tmp.keyString);
			}
		}

		// 投资领域
		condtion.invFld = new ArrayList<String>();
		if (invFld != null && invFld.size() > 0)
		{
			for (SelectKeyValue tmp : invFld)
			{
				if (tmp.keyString.isEmpty())
				{
					condtion.invFld.clear();
					break;
				}
				condtion.invFld.add(tmp.keyString);
			}
		}
		return condtion;
	}

	/**
	 * Serialises every condition into one JSON object. Each list entry becomes an object with
	 * "<name>_key" and "<name>_value" members. Calling org.json put with a null value removes the
	 * member, so conditions with empty lists are simply absent from the stored text. Exceptions
	 * are handed to FoundationalTools.markException instead of propagating.
	 */
	private void saveConditionToLocal()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			if (trustCompany != null && trustCompany.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (String companyCode : trustCompany)
				{
					companyArr.put(companyCode);
				}
				jsonObject.put("trustCompany", companyArr);
			}
			else
			{
				jsonObject.put("fundCompany", null);
			}
			if (trustPECompany != null && trustPECompany.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (String companyCode : trustPECompany)
				{
					companyArr.put(companyCode);
				}
				jsonObject.put("trustPECompany", companyArr);
			}
			else
			{
				jsonObject.put("trustPECompany", null);
			}

			if (minCap != null && minCap.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : minCap)
				{
					JSONObject json = new JSONObject();
					json.put("minCap_key", tmp.keyString);
					json.put("minCap_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("minCap", companyArr);
			}
			else
			{
				jsonObject.put("minCap", null);
			}
			if (minCapPE != null && minCapPE.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : minCapPE)
				{
					JSONObject json = new JSONObject();
					json.put("minCapPE_key", tmp.keyString);
					json.put("minCapPE_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("minCapPE", companyArr);
			}
			else
			{
				jsonObject.put("minCapPE", null);
			}
			if (trustPeri != null && trustPeri.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : trustPeri)
				{
					JSONObject json = new JSONObject();
					json.put("trustPeri_key", tmp.keyString);
					json.put("trustPeri_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("trustPeri", companyArr);
			}
			else
			{
				jsonObject.put("trustPeri", null);
			}
			if (trustPeriPE != null && trustPeriPE.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : trustPeriPE)
				{
					JSONObject json = new JSONObject();
					json.put("trustPeriPE_key", tmp.keyString);
					json.put("trustPeriPE_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("trustPeriPE", companyArr);
			}
			else
			{
				jsonObject.put("trustPeriPE", null);
			}
			if (trustType != null && trustType.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : trustType)
				{
					JSONObject json = new JSONObject();
					json.put("trustType_key", tmp.keyString);
					json.put("trustType_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("trustType", companyArr);
			}
			else
			{
				jsonObject.put("trustType", null);
			}
			if (trustTypePE != null && trustTypePE.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : trustTypePE)
				{
					JSONObject json = new JSONObject();
					json.put("trustTypePE_key", tmp.keyString);
					json.put("trustTypePE_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("trustTypePE", companyArr);
			}
			else
			{
				jsonObject.put("trustTypePE", null);
			}
			// The single-choice conditions are stored as flat members. When one is unset, an empty
			// key and "不限" are written, which matches the default that initConditionFromLocal
			// creates.
			if (isStru != null)
			{
				jsonObject.put("isStru_key", isStru.keyString);
				jsonObject.put("isStru_value", isStru.valueString);
			}
			else
			{
				jsonObject.put("isStru_key", "");
				jsonObject.put("isStru_value", "不限");
			}
			if (isStruPE != null)
			{
				jsonObject.put("isStruPE_key", isStruPE.keyString);
				jsonObject.put("isStruPE_value", isStruPE.valueString);
			}
			else
			{
				jsonObject.put("isStruPE_key", "");
				jsonObject.put("isStruPE_value", "不限");
			}
			if (expectAmountMin != null && expectAmountMin.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : expectAmountMin)
				{
					JSONObject json = new JSONObject();
					json.put("expectAmountMin_key", tmp.keyString);
					json.put("expectAmountMin_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("expectAmountMin", companyArr);
			}
			else
			{
				jsonObject.put("expectAmountMin", null);
			}
			if (payInterests != null && payInterests.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : payInterests)
				{
					JSONObject json = new JSONObject();
					json.put("payInterests_key", tmp.keyString);
					json.put("payInterests_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("payInterests", companyArr);
			}
			else
			{
				jsonObject.put("payInterests", null);
			}
			if (invFld != null && invFld.size() > 0)
			{
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp : invFld)
				{
					JSONObject json = new JSONObject();
					json.put("invFld_key", tmp.keyString);
					json.put("invFld_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("invFld", companyArr);
			}
			else
			{
				jsonObject.put("invFld", null);
			}
			// Stores under the "FilterCondition"/"trustFilterConditionFragment" pair, the same two
			// strings LoadData uses in initConditionFromLocal, so the pairs must stay identical
			// for the selections to be restored.
			FinancialDatabaseManager.getInstance()
					.SaveData(jsonObject.toString(), "FilterCondition", "trustFilterConditionFragment");
		}
		catch (Exception e)
		{
			FoundationalTools.markException(e);
		}
	}

	// 从本地库中加载条件
	private void initConditionFromLocal()
	{
		// Fresh lists are created on every call, so afterwards none of the lists is null and any
		// earlier in-memory selections are replaced by what is stored.
		minCap = new ArrayList<SelectKeyValue>();
		minCapPE = new ArrayList<SelectKeyValue>();
		trustPeri = new ArrayList<SelectKeyValue>();
		trustPeriPE = new ArrayList<SelectKeyValue>();
		trustType = new ArrayList<SelectKeyValue>();
		trustTypePE = new ArrayList<SelectKeyValue>();
		expectAmountMin = new ArrayList<SelectKeyValue>();
		payInterests = new ArrayList<SelectKeyValue>();
		invFld = new ArrayList<SelectKeyValue>();
		trustCompany = new ArrayList<String>();
		trustPECompany = new ArrayList<String>();
		String jsonString = FinancialDatabaseManager.getInstance()
				.LoadData("FilterCondition", "trustFilterConditionFragment");
		// When nothing has been stored yet, or the stored string is empty, parsing is skipped and
		// only the defaults below apply.
		if (jsonString != null && !jsonString.isEmpty())
		{
			try
			{
				JSONObject jsonObj = new JSONObject(jsonString);
				// isNull is true both for a missing member and for a JSON null, so conditions
				// saved as empty are skipped. A missing inner key makes getString throw; the catch
				// then keeps whatever loaded before the failure, and the defaults below fill in
				// the rest.
				if (!jsonObj.isNull("trustCompany"))
				{
					JSONArray array = jsonObj.getJSONArray("trustCompany");
					for (int i = 0; i < array.length(); i++)
					{
						trustCompany.add(array.getString(i));
					}
				}
				if (!jsonObj.isNull("trustPECompany"))
				{
					JSONArray array = jsonObj.getJSONArray("trustPECompany");
					for (int i = 0; i < array.length(); i++)
					{
						trustPECompany.add(array.getString(i));
					}
				}
				if (!jsonObj.isNull("minCap"))
				{
					JSONArray array = jsonObj.getJSONArray("minCap");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("minCap_key");
						String valueString = array.getJSONObject(i).getString("minCap_value");
						minCap.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("minCapPE"))
				{
					JSONArray array = jsonObj.getJSONArray("minCapPE");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("minCapPE_key");
						String valueString = array.getJSONObject(i).getString("minCapPE_value");
						minCapPE.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("trustPeri"))
				{
					JSONArray array = jsonObj.getJSONArray("trustPeri");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("trustPeri_key");
						String valueString = array.getJSONObject(i).getString("trustPeri_value");
						trustPeri.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("trustPeriPE"))
				{
					JSONArray array = jsonObj.getJSONArray("trustPeriPE");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("trustPeriPE_key");
						String valueString = array.getJSONObject(i).getString("trustPeriPE_value");
						trustPeriPE.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("trustType"))
				{
					JSONArray array = jsonObj.getJSONArray("trustType");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("trustType_key");
						String valueString = array.getJSONObject(i).getString("trustType_value");
						trustType.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("trustTypePE"))
				{
					JSONArray array = jsonObj.getJSONArray("trustTypePE");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("trustTypePE_key");
						String valueString = array.getJSONObject(i).getString("trustTypePE_value");
						trustTypePE.add(new SelectKeyValue(keyString, valueString));
					}
				}
				// A single-choice condition is restored only when its key member exists, and its
				// value member must exist too, or the exception path is taken.
				if (!jsonObj.isNull("isStru_key"))
				{
					isStru = new SelectKeyValue(jsonObj.getString("isStru_key"), jsonObj.getString("isStru_value"));
				}
				if (!jsonObj.isNull("isStruPE_key"))
				{
					isStruPE = new SelectKeyValue(jsonObj.getString("isStruPE_key"), jsonObj.getString("isStruPE_value"));
				}
				if (!jsonObj.isNull("expectAmountMin"))
				{
					JSONArray array = jsonObj.getJSONArray("expectAmountMin");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("expectAmountMin_key");
						String valueString = array.getJSONObject(i).getString("expectAmountMin_value");
						expectAmountMin.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("payInterests"))
				{
					JSONArray array = jsonObj.getJSONArray("payInterests");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("payInterests_key");
						String valueString = array.getJSONObject(i).getString("payInterests_value");
						payInterests.add(new SelectKeyValue(keyString, valueString));
					}
				}
				if (!jsonObj.isNull("invFld"))
				{
					JSONArray array = jsonObj.getJSONArray("invFld");
					for (int i = 0; i < array.length(); i++)
					{
						String keyString = array.getJSONObject(i).getString("invFld_key");
						String valueString = array.getJSONObject(i).getString("invFld_value");
						invFld.add(new SelectKeyValue(keyString, valueString));
					}
				}
			}
			catch (Exception e)
			{
				FoundationalTools.markException(e);
			}
		}
		// Each list that is still empty gets one unrestricted entry with an empty key and the "不限"
		// label, and each unset single-choice field gets the same entry. This lets refreshUI and
		// getFilterCondition rely on non-empty lists and non-null fields, and these entries are
		// what the option menu receives as defaults.
		if (minCap.size() < 1)
		{
			minCap.add(new SelectKeyValue("", "不限"));
		}
		if (minCapPE.size() < 1)
		{
			minCapPE.add(new SelectKeyValue("", "不限"));
		}
		if (trustPeri.size() < 1)
		{
			trustPeri.add(new SelectKeyValue("", "不限"));
		}
		if (trustPeriPE.size() < 1)
		{
			trustPeriPE.add(new SelectKeyValue("", "不限"));
		}
		if (trustType.size() < 1)
		{
			trustType.add(new SelectKeyValue("", "不限"));
		}
		if (trustTypePE.size() < 1)
		{
			trustTypePE.add(new SelectKeyValue("", "不限"));
		}
		if (isStru == null)
		{
			isStru = new SelectKeyValue("", "不限");
		}
		if (isStruPE == null)
		{
			isStruPE = new SelectKeyValue("", "不限");
		}
		if (expectAmountMin.size() < 1)
		{
			expectAmountMin.add(new SelectKeyValue("", "不限"));
		}
		if (payInterests.size() < 1)
		{
			payInterests.add(new SelectKeyValue("", "不限"));
		}
		if (invFld.size() < 1)
		{
			invFld.add(new SelectKeyValue("", "不限"));
		}
	}

	/**
	 * Model
	 */
	public class TrustModle
	{
		/**
		 * Holds the views found in loadUI. Trust-prefixed text views come from the col6–col13 ids
		 * and TrustPE-prefixed ones from col1–col5. Each cellViewN is ly_colN, sureBtn is bt_col,
		 * and lyTrust and lyTrustPE are the section containers shown and hidden by the two toggle
		 * buttons.
		 */
		public TextView tv_Trust_TrustCompany, tv_Trust_MinCap;
		public TextView tv_Trust_TrustType, tv_Trust_IsStru;
		public TextView tv_Trust_InvFld, tv_Trust_TrustPeri;
		public TextView tv_Trust_ExpectAmountMin, tv_Trust_PayInterests;
		public View cellView1, cellView2, cellView3, cellView4, cellView5, cellView6, cellView7;
		public View cellView8, cellView9, cellView10, cellView11, cellView12, cellView13;
		public Button sureBtn;
		public TextView tv_TrustPE_TrustCompany, tv_TrustPE_MinCap;
		public TextView tv_TrustPE_TrustType, tv_TrustPE_IsStru;
		public TextView tv_TrustPE_TrustPeri;
		public Button trustBtn; // 按钮
		public Button trustPEBtn;
		public View lyTrust, lyTrustPE;
	}

}
