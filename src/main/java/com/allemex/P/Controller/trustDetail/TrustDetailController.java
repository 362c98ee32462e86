/*
 * Drives a trust product detail screen. The constructor wires the activity's views to this
 * listener and fills the summary fields from the cached trust record. It then requests the
 * detailed record, and that callback fills or hides the optional description sections. Clicks
 * toggle the collapsible sections, open a description page carrying a row's text, or add and
 * remove the product from the user's product library. The state shared across calls is the
 * activity, the trust code and the per-instance work id, and "--" marks a missing value both when
 * filling views and when deciding whether a row may open.
 */
package com.allemex.P.Controller.trustDetail;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.trustDetail.DescrptionActivity;
import com.allemex.P.activity.trustDetail.TrustDetailActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.StringUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * One controller serves one detail screen; it receives the clicks of every view registered in
 * initEvent and dispatches on the view id.
 */
public class TrustDetailController implements OnClickListener {
	private TrustDetailActivity thisActivity;
	/**
	 * This controller's own BusinessHelper makes the detail request and the membership lookups,
	 * while the dial handler uses the shared instance from getInstance.
	 */
	private BusinessHelper helper;

	/**
	 * A random id made once per controller and handed to the detail request in bindingData.
	 */
	private String workId;
	/**
	 * Code of the trust on screen; onClick reads it again on every collect-button tap to look up
	 * and change its library state.
	 */
	private String trustCode;

	/**
	 * Listeners are attached before any data is bound, and the activity's controller reference is
	 * set before the cached record is read and the detail request is made.
	 */
	public TrustDetailController(TrustDetailActivity activity, String trustCode) {
		thisActivity = activity;
		helper = new BusinessHelper();
		workId = UUID.randomUUID().toString();
		this.trustCode = trustCode;
		this.initEvent();
		thisActivity.controller = this;
		this.bindingData(trustCode);
	}

	/**
	 * Each view registered here reports to onClick, which chooses the action from the view id.
	 */
	private void initEvent() {
		thisActivity.topViewUI.iv_left.setOnClickListener(this);
		thisActivity.topViewUI.tv_right.setOnClickListener(this);
		thisActivity.trustDetailUI.basicTitleLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.otherTitleLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.profitOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.applicationOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.featureOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.startOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.phoneOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.managerOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.adviserOpen.setOnClickListener(this);
		thisActivity.trustDetailUI.btnChanpinkuAdd.setOnClickListener(this);
		thisActivity.trustDetailUI.profitLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.applicationLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.featureLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.startLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.managerLayout.setOnClickListener(this);
		thisActivity.trustDetailUI.adviserLayout.setOnClickListener(this);
	}

	/**
	 * 初始化视图-绑定数据
	 */
	private void bindingData(String trustCode) {
		// The summary fields come from the trust cached under this code, so they are filled
		// regardless of what the detail request below returns.
		MTrustPEInfo info = TrustCache.getInstance().getTrust(trustCode);
		thisActivity.trustDetailUI.orgNameView.setText("[" + info.BankName
				+ "]");
		thisActivity.trustDetailUI.pdtNameView.setText(info.TrustName);
		// 收益
		String exa1 = ModelHelper.GetModelPercentData(info.ExpectAmountMin);
		// Yield shows a range only when both bounds are usable: a min of "A" and a max of "B" read
		// "A-B", a min of "A" with a max of "--" reads just "A", and two missing bounds read "--".
		String exa2 = ModelHelper.GetModelPercentData(info.ExpectAmountMax);
		if ((exa1 != null) && (!exa1.equals("--")) && (exa2 != null)
				&& (!exa2.equals("--"))) {
			thisActivity.trustDetailUI.profitView.setText(exa1 + "-" + exa2);
		} else if ((exa1 != null) && (!exa1.equals("--"))) {
			thisActivity.trustDetailUI.profitView.setText(exa1);
		} else if ((exa2 != null) && (!exa2.equals("--"))) {
			thisActivity.trustDetailUI.profitView.setText(exa2);
		} else {
			thisActivity.trustDetailUI.profitView.setText("--");
		}
		// 年限
		String trustTime = StringUtils
				.convertObjectToString(info.TrustPeri + info.TrustPeriUnit);
		// The no-fixed-term unit is tested first, so it overrides any number in TrustPeri;
		// otherwise period and unit are joined, e.g. a period of 24 followed by its unit text.
		if (info.TrustPeriUnit.equals("无固定期限"))
			thisActivity.trustDetailUI.periodView.setText("无固定");
		else if ((trustTime != null) && (!trustTime.equals(""))) {
			thisActivity.trustDetailUI.periodView.setText(trustTime);
		} else {
			thisActivity.trustDetailUI.periodView.setText("--");
		}
		// 付息方式
		if ((info.PayInterests != null) && (!info.PayInterests.equals(""))) {
			thisActivity.trustDetailUI.payStyleView.setText(info
					.getPayInterests());
		} else {
			thisActivity.trustDetailUI.payStyleView.setText("--");
		}
		// 起投金额
		if ((info.MinCap != null) && (!info.MinCap.equals(""))) {
			// Minimum investment gets the ten-thousand-yuan suffix, so a MinCap of "100" reads
			// "100万元".
			thisActivity.trustDetailUI.startView
					.setText(info.MinCap + "万元");
		} else {
			thisActivity.trustDetailUI.startView.setText("--");

		}
		// 类型
		thisActivity.trustDetailUI.typeView.setText(ModelHelper
				.GetTrustTypeName(info.TrustType));
		// 结构性
		if (info.IsStru.equals("1")) {
			// Only the exact value "1" counts as structured; any other value, including an empty
			// string, shows the non-structured label.
			thisActivity.trustDetailUI.structureView.setText("结构性");
		} else {
			thisActivity.trustDetailUI.structureView.setText("非结构性");
		}
		// 投资方向
		if ((info.InvFld != null) && (!info.InvFld.equals("")))
			thisActivity.trustDetailUI.drectionView.setText(info.InvFld);
		else
			thisActivity.trustDetailUI.drectionView.setText("--");

		// The library button's label and icon follow the stored membership state. The collect case
		// in onClick sets the same text and icon pairs, so the two places must stay in step.
		boolean hasAdd = helper.GetMyTrustState(trustCode);
		if (hasAdd) {
			thisActivity.trustDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
			thisActivity.trustDetailUI.ivChanpinkuAdd
					.setImageResource(R.drawable.p555);
		} else {
			thisActivity.trustDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
			thisActivity.trustDetailUI.ivChanpinkuAdd
					.setImageResource(R.drawable.p11);

		}
		// 获取详细数据信息
		helper.getTrustPEDetailInfo(thisActivity, workId, trustCode,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object obj) {

						// One try covers the whole callback. A non-JSON result fails the cast, and
						// org.json's getString throws when a key is absent. Either failure jumps
						// to the catch and leaves every later field as it was.
						try {
							JSONObject jsonObj = (JSONObject) obj;
							if (jsonObj != null) {
								// 更新时间
								String updateTime = jsonObj
										.getString("UpdateDate");
								// A missing, empty or "--" update date all render the same "--"
								// label.
								if ((null == updateTime)
										|| (updateTime.isEmpty())
										|| updateTime.equals("--")) {
									thisActivity.trustDetailUI.updateTimeView
											.setText("更新时间：--");
								} else {
									thisActivity.trustDetailUI.updateTimeView
											.setText("更新时间：" + updateTime);
								}
								// 发售地区
								if ((jsonObj.isNull("CityName") == false)
										&& !(jsonObj.getString("CityName")
												.isEmpty()))
									thisActivity.trustDetailUI.areaView
											.setText(jsonObj
													.getString("CityName"));
								else
									thisActivity.trustDetailUI.areaView
											.setText("--");

								// 融资规模
								String trustScale = StringUtils
										.CheckNullAndEmpty(jsonObj
												.getString("ActuIssSize"));
								// Scale gets the ten-thousand-yuan suffix only when the checked
								// value is non-empty and not "--"; otherwise the view shows "--".
								if (trustScale.isEmpty() == false
										&& trustScale != null
										&& !trustScale.equals("--"))
									thisActivity.trustDetailUI.scaleView
											.setText(trustScale + "万元");
								else
									thisActivity.trustDetailUI.scaleView
											.setText("--");
								// 经管信托
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("TrustManager"))
										.equals("--")) {
									// Each optional section below follows one pattern. A value
									// equal to "--" after CheckNullAndEmpty hides the whole
									// layout; otherwise its description text is filled. A hidden
									// row cannot be tapped, so its onClick case is not reached.
									thisActivity.trustDetailUI.companyLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.companyDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("TrustManager")));
								}
								// 收益说明
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("PlanYldRmk"))
										.equals("--")) {
									thisActivity.trustDetailUI.profitLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.profitDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("PlanYldRmk")));
								}
								// 资金运用
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("PlanCapOpera"))
										.equals("--")) {
									thisActivity.trustDetailUI.applicationLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.applicationDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("PlanCapOpera")));
								}
								// 产品特色
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("PrdView"))
										.equals("--")) {
									thisActivity.trustDetailUI.featureLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.featureDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("PrdView")));
								}
								// 信托开放安排
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("OpenMatu")).equals(
										"--")) {
									thisActivity.trustDetailUI.startLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.startDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("OpenMatu")));
								}
								// 联系电话
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("ContactNo"))
										.equals("--")) {
									thisActivity.trustDetailUI.phoneLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.phoneDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("ContactNo")));
									// The phone text set just above is replaced by the part before
									// the first full-width semicolon, so "A；B" displays as "A" and
									// only that first number is dialed.
									thisActivity.trustDetailUI.phoneDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString(
																	"ContactNo")
															.split("；")[0]));
									// setFlags replaces every paint flag with the underline flag
									// alone, which is why anti-aliasing is switched back on right
									// after.
									thisActivity.trustDetailUI.phoneDesc
											.getPaint()
											.setFlags(
													Paint.UNDERLINE_TEXT_FLAG);
									thisActivity.trustDetailUI.phoneDesc
											.getPaint().setAntiAlias(true);
									// The dial handler reads the shown text at click time and
									// trims it, so it dials the single number on screen.
									thisActivity.trustDetailUI.phoneDesc
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													BusinessHelper.getInstance()
															.DialPhone(
																	thisActivity,
																	thisActivity.trustDetailUI.phoneDesc
																			.getText()
																			.toString()
																			.trim());

												}
											});
								}
								// 投资经理
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("TrustMng"))
										.equals("--")) {
									thisActivity.trustDetailUI.managerLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.managerDesc
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("TrustMng")));
								}
								// 投资顾问
								if (StringUtils.CheckNullAndEmpty(
										jsonObj.getString("PeOrgName"))
										.equals("--")) {
									thisActivity.trustDetailUI.adviserLayout
											.setVisibility(View.GONE);
								} else {
									thisActivity.trustDetailUI.adviserDescTextView
											.setText(StringUtils
													.CheckNullAndEmpty(jsonObj
															.getString("PeOrgName")));
								}
							} else {
								// A null result leaves the detail sections as laid out and only
								// shows a short notice.
								Toast.makeText(thisActivity, "暂时无法获取数据",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// Exceptions are recorded instead of propagated out of the callback,
							// so a bad response can leave the screen partly filled.
							FoundationalTools.markException(e);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; a click whose id has no case does nothing.
		switch (v.getId()) {
		case R.id.iv_left:
			thisActivity.finish();
			break;
		// Before the collect page is shown, the global activity stack is cleared and the main
		// menu's right drawer is closed.
		case R.id.tv_right:
			// 收藏
			ActivityStack.instance.removeGlobalAll();
			MainLeftMenuActivity.instance.closeRightMenu();
			GlobalUIHelper.showCollectPage(thisActivity, 3);
			break;
		// The basic and other sections toggle on their current visibility, and the arrow icon
		// swaps between two drawables to show whether the section is open.
		case R.id.rl_basic:
			// 基本信息
			if (thisActivity.trustDetailUI.basicLayout.getVisibility() == View.VISIBLE) {
				thisActivity.trustDetailUI.basicLayout.setVisibility(View.GONE);
				thisActivity.trustDetailUI.basicInfoOpen
						.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.trustDetailUI.basicLayout
						.setVisibility(View.VISIBLE);
				thisActivity.trustDetailUI.basicInfoOpen
						.setImageResource(R.drawable.jiantou2);
			}
			break;
		case R.id.rl_other:
			// 其他信息
			if (thisActivity.trustDetailUI.otherLayout.getVisibility() == View.VISIBLE) {
				thisActivity.trustDetailUI.otherLayout.setVisibility(View.GONE);
				thisActivity.trustDetailUI.otherOpen
						.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.trustDetailUI.otherLayout
						.setVisibility(View.VISIBLE);
				thisActivity.trustDetailUI.otherOpen
						.setImageResource(R.drawable.jiantou2);
			}
			break;
		case R.id.rl_adviser:
		case R.id.iv_adviser:
			// The description page receives a "title" and the row's current text under the
			// "descrption" key. The "--" check keeps the placeholder from being opened as a
			// description.
			if (!thisActivity.trustDetailUI.adviserDescTextView.getText()
					.toString().equals("--")) {
				Intent adviserIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				adviserIntent.putExtra("title", "投资顾问");
				adviserIntent.putExtra("descrption",
						thisActivity.trustDetailUI.adviserDescTextView
								.getText().toString());
				thisActivity.startActivity(adviserIntent);
			}
			break;
		case R.id.rl_manager:
		case R.id.iv_manager:
			// 投资经理
			if (!thisActivity.trustDetailUI.managerDesc.getText().toString()
					.equals("--")) {
				Intent managerIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				managerIntent.putExtra("title", "投资经理");
				managerIntent.putExtra("descrption",
						thisActivity.trustDetailUI.managerDesc.getText()
								.toString());
				thisActivity.startActivity(managerIntent);
			}
			break;
		// The row layout id and the icon id share one case, so tapping either opens the same
		// description page.
		case R.id.rl_profitExplain:
		case R.id.iv_profitExplain:
			// 收益说明
			if (!thisActivity.trustDetailUI.profitDesc.getText().toString()
					.equals("--")) {
				Intent profitIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				profitIntent.putExtra("title", "收益说明");
				profitIntent.putExtra("descrption",
						thisActivity.trustDetailUI.profitDesc.getText()
								.toString());
				thisActivity.startActivity(profitIntent);
			}
			break;

		case R.id.rl_application:
		case R.id.iv_application:
			// 资金运用
			if (!thisActivity.trustDetailUI.applicationDesc.getText()
					.toString().equals("--")) {
				Intent applicationIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				applicationIntent.putExtra("title", "资金运用");
				applicationIntent.putExtra("descrption",
						thisActivity.trustDetailUI.applicationDesc.getText()
								.toString());
				thisActivity.startActivity(applicationIntent);
			}
			break;
		case R.id.rl_feature:
		case R.id.iv_feature:
			// 产品特色
			if (!thisActivity.trustDetailUI.featureDesc.getText().toString()
					.equals("--")) {
				Intent featureIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				featureIntent.putExtra("title", "产品特色");
				featureIntent.putExtra("descrption",
						thisActivity.trustDetailUI.featureDesc.getText()
								.toString());
				thisActivity.startActivity(featureIntent);
			}
			break;

		case R.id.rl_startDate:
		case R.id.iv_startDate:
			if (!thisActivity.trustDetailUI.startDesc.getText().toString()
					.equals("--")) {
				Intent startIntent = new Intent(thisActivity,
						DescrptionActivity.class);
				startIntent.putExtra("title", "开放日期说明");
				startIntent.putExtra("descrption",
						thisActivity.trustDetailUI.startDesc.getText()
								.toString());
				thisActivity.startActivity(startIntent);
			}
			break;
		case R.id.rl_btncollect:
			// 加入我的产品库
			boolean hasAdd = helper.GetMyTrustState(trustCode);

			// State is read again from the helper at each tap rather than kept in a field, so
			// every tap flips whatever is stored. A member is deleted from MyProductCache; a
			// non-member is added as a one-element array. Label and icon then swap to match.
			if (hasAdd) {
				MyProductCache.getInstance().deleteMyTrust(trustCode);
				Toast.makeText(thisActivity, "成功将该产品移出我的产品库!",
						Toast.LENGTH_SHORT).show();
				thisActivity.trustDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
				thisActivity.trustDetailUI.ivChanpinkuAdd
						.setImageResource(R.drawable.p11);

			} else {
				MyProductCache.getInstance().AddMyTrustArray(
						new String[] { trustCode });
				Toast.makeText(thisActivity, "成功添加该产品至我的产品库!",
						Toast.LENGTH_SHORT).show();
				thisActivity.trustDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
				thisActivity.trustDetailUI.ivChanpinkuAdd
						.setImageResource(R.drawable.p555);

			}
			break;
		}

	}

}
