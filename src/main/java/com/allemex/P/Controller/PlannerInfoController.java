/*
 * Drives a planner profile screen: the constructor asks BusinessHelper for the planner record by
 * id, and its callback stores the result in mPlanner and calls InitData. InitData fills the
 * activity's personalCenterUIC views (header, branch text, counts, description, honour images and
 * certificate rows) and closes the screen when no record came back. SelectMethod1 handles clicks
 * by view id, opening image viewers, qualification pages, web pages or the review list. It ignores
 * every click until mPlanner is set. AfterSelectMethod redraws from the record already held,
 * without fetching it again.
 */
package com.allemex.P.Controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.DisplayImageActivity;
import com.allemex.P.activity.PersonalCenter.FinancialAuthoExplainActivity;
import com.allemex.P.activity.PersonalCenter.PlannerInfoActivity;
import com.allemex.P.activity.PersonalCenter.QualificationIntroduceActivity;
import com.allemex.P.activity.customer.ReviewMoreActivity;
import com.allemex.P.chat.UI.ChatMsgImageActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.URLMacro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class PlannerInfoController
{
	/**
	 * Owning screen; every view this class touches is reached through its personalCenterUIC
	 * holder.
	 */
	PlannerInfoActivity pActivity;
	/**
	 * Planner record from the lookup callback; stays null until that callback fires, and click
	 * handling checks it first.
	 */
	MUser mPlanner;
	String plannerId;
	/**
	 * Rebuilt on each loadHonorView call from the semicolon-separated Honours string.
	 */
	ArrayList<String> honoursList;
	String pointId;
	public PlannerInfoController(PlannerInfoActivity activity, String id)
	{
		this.pActivity = activity;
		// The request id is a fresh random UUID per construction, so each screen instance issues
		// its own lookup; the callback casts the result to MUser and renders it.
		BusinessHelper.getInstance().GetPlannerById(pActivity, UUID.randomUUID().toString(), id, new CallBackFunction()
		{
			
			@Override
			public void OnBusinessReturn(Object t)
			{
				mPlanner = (MUser) t;
				InitData();
			}
		});
	}
	
	public void SelectMethod(int action)
	{
		Intent intent = null;

		
		pActivity.startActivityForResult(intent, action);

	}
	int honorIndex;
	/**
	 * Dispatches a click by view id. The outer null check means even the back arrow does nothing
	 * while the planner lookup is still pending.
	 */
	public void SelectMethod1(int action)
	{
		if (mPlanner != null)
		{
			switch (action)
			{
				case R.id.iv_left:
					pActivity.finish();
					break;
				
				case R.id.iv_honor1:
				{
					// The full image path comes from the view's tag; when no tag is set the tap is
					// ignored.
					String imagePath=(String)pActivity.personalCenterUIC.iv_honor1.getTag(); 
					if(imagePath!=null)
					{
						Intent intent=new Intent(pActivity,DisplayImageActivity.class);
						intent.putExtra("ImagePath", imagePath);
		            	pActivity.startActivity(intent);
					}
				}
				break; 
				case R.id.iv_honor2:
				{
					String imagePath=(String)pActivity.personalCenterUIC.iv_honor2.getTag(); 
					if(imagePath!=null)
					{
						Intent intent=new Intent(pActivity,DisplayImageActivity.class);
						intent.putExtra("ImagePath", imagePath);
		            	pActivity.startActivity(intent);
					}
				}
				break;
				case R.id.iv_honor3:
				{
					String imagePath=(String)pActivity.personalCenterUIC.iv_honor3.getTag(); 
					if(imagePath!=null)
					{
						Intent intent=new Intent(pActivity,DisplayImageActivity.class);
						intent.putExtra("ImagePath", imagePath);
		            	pActivity.startActivity(intent);
					}
				}
				break;

				// The four qualification rows open the same introduction page, told which one by
				// the "value" extra: 1 for AFP, 2 for CFP, 3 for EFP, 4 for CPB.
				case R.id.rl_afp:
					Intent intent8=new Intent(pActivity,QualificationIntroduceActivity.class);
					intent8.putExtra("value", 1);
					pActivity.startActivity(intent8);
				break;

				case R.id.rl_cfp:
					Intent intent9=new Intent(pActivity,QualificationIntroduceActivity.class);
					intent9.putExtra("value", 2);
					pActivity.startActivity(intent9);
				break;
				case R.id.rl_efp:
					Intent intent10=new Intent(pActivity,QualificationIntroduceActivity.class);
					intent10.putExtra("value", 3);
					pActivity.startActivity(intent10);
				break;

				case R.id.rl_cpb:
					Intent intent11=new Intent(pActivity,QualificationIntroduceActivity.class);
					intent11.putExtra("value", 4);
					pActivity.startActivity(intent11);
				break;
				
				case R.id.iv_plannerHead:

				{

					// Prefers the large portrait; only when BigImageUrl is null or empty does it
					// fall back to ImageUrl, adding the isPlanner flag. With neither set the tap
					// does nothing.
					if (mPlanner.BigImageUrl != null
							&& !mPlanner.BigImageUrl.isEmpty())
					{
						Intent intent = new Intent(pActivity,
								ChatMsgImageActivity.class);
						intent.putExtra("isURL", true);
						intent.putExtra("url", mPlanner.BigImageUrl);
						pActivity.startActivity(intent);
					} else if (mPlanner.ImageUrl != null
							&& !mPlanner.ImageUrl.isEmpty())
					{
						Intent intent = new Intent(pActivity,
								ChatMsgImageActivity.class);
						intent.putExtra("isURL", true);
						intent.putExtra("url", mPlanner.ImageUrl);
						intent.putExtra("isPlanner", true);
						pActivity.startActivity(intent);
					}

				}

				break;
				case R.id.iv_gopersonalDescribe:

					// Toggles the description text and swaps the arrow icon to match its new
					// state.
					if (pActivity.personalCenterUIC.tv_personalDescribeInfo
							.getVisibility() == View.VISIBLE)
					{
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setVisibility(View.GONE);
						pActivity.personalCenterUIC.iv_gopersonalDescribeInfo
								.setImageResource(R.drawable.jiantou);
					} else
					{
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.iv_gopersonalDescribeInfo
								.setImageResource(R.drawable.jiantou2);
					}

					break;
				case R.id.iv_gopersonalView:
					// Builds the page address from HOMEURL with the planner id, name and image url
					// as query parameters, then opens it in the web module with request value 9.
					String url = URLMacro.HOMEURL
							+ "/WebPage/PersonPoint.aspx?plannerid="
							+ mPlanner.uid + "&type=p&plannername="
							+ mPlanner.UserName + "&imageurl="
							+ mPlanner.ImageUrl;
					GlobalUIHelper.gotoWebModule(pActivity, url,
							9);
					break;
				case R.id.rl_personalViewInfo:
					// The url variable is declared in the previous case; switch cases share one
					// scope, so it is only reassigned here. This address also carries pointId and
					// the logged-in user's uid.
					url = URLMacro.HOMEURL
							+ "/webpage/OpinionDetail.aspx?id=" + pointId
							+ "&userid="
							+ LoginUserCache.getInstance().userInfo.uid
							+ "&isFromCenter=1&type=p&plannername="
							+ mPlanner.UserName + "&imageurl="
							+ mPlanner.ImageUrl;
					GlobalUIHelper.gotoWebModule(pActivity, url,
							9);
					break;
				case R.id.fsEvaluation:
					// 星级说明
					pActivity.startActivity(new Intent(pActivity, FinancialAuthoExplainActivity.class));
					break;
				case R.id.iv_morecomments:
					// 更多评论
				{
					Intent intent = new Intent(pActivity,
							ReviewMoreActivity.class);
					intent.putExtra("UserId", mPlanner.uid);
					pActivity.startActivity(intent);
				}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Re-renders using the current mPlanner; no new lookup is made.
	 */
	public void AfterSelectMethod()
	{

		InitData();

	}

	/**
	 * Sets name, branch text and specialty only. The branch text is the city name plus a space
	 * when the city code resolves, then either the industry alias (hangye 99) or the organisation
	 * name, followed for hangye 1 by the bank branch name or a fixed fallback text.
	 */
	public void InitData1()
	{

		pActivity.personalCenterUIC.tv_plannerName.setText(mPlanner.UserName);
		String plannerBranch = "";
		if (mPlanner.CityCode != null && !mPlanner.CityCode.isEmpty())
		{
			MCity city = CityCache.getInstance().GetById(mPlanner.CityCode);
			if (city != null)
			{
				plannerBranch += city.CityName + " ";
			}
		}
		if (mPlanner.hangye == 99)
		{
			plannerBranch += mPlanner.getHangyeAlias();
		} else
		{

			MOrg org = mPlanner.getOrg();
			if (org != null)
			{
				plannerBranch += org.orgName;
			}
			if (mPlanner.hangye == 1)
			{

				MBranch branch = null;
				if (mPlanner.BranchCode != null
						&& !mPlanner.BranchCode.isEmpty())
				{
					branch = BranchCache.getInstance().GetById(
							mPlanner.BranchCode);
				}

				if (branch != null)
				{
					plannerBranch += branch.BankName;
				} else
				{
					plannerBranch += "其他(不在网点工作)";
				}
			}
		}

		pActivity.personalCenterUIC.tv_plannerBranch.setText(plannerBranch);
		pActivity.personalCenterUIC.tv_specialInfo.setText(mPlanner.Special);
	}

	/**
	 * Rendering is split in two: the header and profile fields are posted to the UI thread, while
	 * the invite code and certificate rows are filled directly on the calling thread.
	 */
	public void InitData()
	{
		
		
		// When InitData is called off the UI thread this runnable runs later, so the invite code
		// and certificate rows below may be set before the header fields.
		pActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				String uid = "0";
				if (LoginUserCache.getInstance().userInfo != null)
				{
					uid = LoginUserCache.getInstance().userInfo.uid;
				}

				if (uid != null && !uid.isEmpty() && uid.equals("--"))
				{

				}
				// The head view is reset to the male default before the null check, so a stale
				// portrait never stays on screen.
				int defaultImage = R.drawable.headmale1; // 头像默认图片

				pActivity.personalCenterUIC.iv_plannerHead
						.setImageResource(defaultImage);

				// A null record shows a short toast and closes the activity; nothing else in this
				// runnable runs.
				if (mPlanner == null)
				{
					Toast.makeText(pActivity, "获取数据异常，刷新试试吧！",
							Toast.LENGTH_SHORT).show();
					pActivity.finish();
				} else
				{

					if (mPlanner.VipLevel >= 1)
					{
						pActivity.personalCenterUIC.iv_vip
								.setVisibility(View.VISIBLE);
					} else
					{
						pActivity.personalCenterUIC.iv_vip
								.setVisibility(View.GONE);
					}

					if (mPlanner.CardNo != null && !mPlanner.CardNo.isEmpty())
					{
						pActivity.personalCenterUIC.iv_realname
								.setVisibility(View.VISIBLE);
					} else
					{
						pActivity.personalCenterUIC.iv_realname
								.setVisibility(View.INVISIBLE);
					}

					// A null Sex counts as "0". "0" picks the boy icon and male placeholder; any
					// other value picks the girl icon and the female placeholder used by the
					// portrait load below.
					String sex = "0";
					if (mPlanner.Sex != null)
					{
						sex = mPlanner.Sex;
					}
					if (sex.equals("0"))
					{
						pActivity.personalCenterUIC.iv_sex
								.setImageResource(R.drawable.boy);

						defaultImage = R.drawable.headmale1;
					} else
					{
						pActivity.personalCenterUIC.iv_sex
								.setImageResource(R.drawable.girl);
						defaultImage = R.drawable.female;
					}

					ImageManager
							.from(pActivity)
							.displayImage(
									pActivity.personalCenterUIC.iv_plannerHead,
									mPlanner.ImageUrl, defaultImage);

					// This ImageView is never added to a layout; it only hands BigImageUrl to
					// ImageManager, with 0 as the default image.
					ImageView iv = new ImageView(pActivity);
					ImageManager.from(pActivity).displayImage(iv,
							mPlanner.BigImageUrl, 0);

					pActivity.personalCenterUIC.tv_plannerName
							.setText(mPlanner.UserName);
					String plannerBranch = "";
					if (mPlanner.CityCode != null
							&& !mPlanner.CityCode.isEmpty())
					{
						MCity city = CityCache.getInstance().GetById(
								mPlanner.CityCode);
						if (city != null)
						{
							plannerBranch += city.CityName + " ";
						}
					}
					// Three cases: hangye 99 shows the alias; any other value except 1 with
					// BankCode exactly "" (null does not match) shows the alias wrapped in fixed
					// text, e.g. hangye 2 gives the "other … institution" form; otherwise the
					// organisation name, plus for hangye 1 the branch name or a fallback text.
					if (mPlanner.hangye == 99)
					{
						plannerBranch += mPlanner.getHangyeAlias();
					} else if (mPlanner.hangye != 99
							&& mPlanner.hangye != 1
							&& "".equals(mPlanner.BankCode))
					{
						plannerBranch += "其他" + mPlanner.getHangyeAlias()
								+ "机构";
					} else
					{

						MOrg org = mPlanner.getOrg();
						if (org != null)
						{
							plannerBranch += org.orgName;
						}

						if (mPlanner.hangye == 1)
						{

							MBranch branch = null;
							if (mPlanner.BranchCode != null
									&& !mPlanner.BranchCode.isEmpty())
							{
								branch = BranchCache.getInstance().GetById(
										mPlanner.BranchCode);
							}

							if (branch != null)
							{
								plannerBranch += branch.BankName;
							} else
							{
								plannerBranch += "其他(不在网点工作)";
							}
						}
					}

					pActivity.personalCenterUIC.tv_plannerBranch
							.setText(plannerBranch);

					// Negative star levels leave the star widget untouched.
					if (mPlanner.StarLevel >= 0)
					{
						pActivity.personalCenterUIC.stars.setStarLeval((double) mPlanner.StarLevel);
					}

					if (mPlanner.JobNumber != null
							&& !mPlanner.JobNumber.isEmpty())
					{
						pActivity.personalCenterUIC.tv_plannerNum
								.setText(mPlanner.JobNumber);
					} else
					{
						pActivity.personalCenterUIC.tv_plannerNum.setText("");
					}

					pActivity.personalCenterUIC.tv_coinNum.setText(mPlanner.Gold
							+ "枚");

					// A description equal to "无" is treated like an empty one: the default
					// placeholder view is shown and the real text view is hidden.
					if (mPlanner.Description != null
							&& !mPlanner.Description.isEmpty()
							&& !mPlanner.Description.equals("无"))
					{
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_defpersonalDescribeInfo
								.setVisibility(View.GONE);
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setText(mPlanner.Description);

					} else
					{
						pActivity.personalCenterUIC.tv_defpersonalDescribeInfo
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setText("无");
						pActivity.personalCenterUIC.tv_personalDescribeInfo
								.setVisibility(View.GONE);
					}

					if (mPlanner.Special != null
							&& !mPlanner.Special.isEmpty())
					{
						pActivity.personalCenterUIC.tv_specialInfo
								.setText(mPlanner.Special);
					}

					// Runs inside the null-checked branch, so loadHonorView can read mPlanner
					// without its own check.
					loadHonorView();

					if (mPlanner != null
							&& mPlanner.EvaluationRate != null
							&& !mPlanner.EvaluationRate.isEmpty())
					{
						pActivity.personalCenterUIC.tv_evaluation_rate
								.setText(mPlanner.EvaluationRate + "%");
					} else
					{
						pActivity.personalCenterUIC.tv_evaluation_rate
								.setText("--");
					}
					if (mPlanner != null && mPlanner.CustomerCount >= 0)
					{
						pActivity.personalCenterUIC.tv_customer_count
								.setText(mPlanner.CustomerCount + "");
					} else
					{
						pActivity.personalCenterUIC.tv_customer_count
								.setText("--");
					}

					if (mPlanner != null
							&& mPlanner.CertificationOrg != null
							&& !mPlanner.CertificationOrg.isEmpty())
					{
						pActivity.personalCenterUIC.tv_certificationOrg
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_certificationOrg
								.setText(mPlanner.CertificationOrg);
					} else
					{
						pActivity.personalCenterUIC.tv_certificationOrg
								.setVisibility(View.GONE);
					}
				}
			}
		});

		// A null invite code is shown as a single space.
		String sms = LoginUserCache.getInstance().userInfo.InviteCode;
		if (sms == null)
			sms = " ";
		else
		{
			sms = LoginUserCache.getInstance().userInfo.InviteCode;
		}
		pActivity.personalCenterUIC.tv_qrcode_info.setText(sms);

		// no planner loaded: the UI task above already reports it and closes the screen
		if (mPlanner == null)
		{
			return;
		}

		// Certificates are parsed by the model from QualficationStr; only entries marked
		// IsEffective change the screen.
		ArrayList<MQualification> qualifications = mPlanner.GetQulfication(mPlanner.QualficationStr);
		ArrayList<MQualification> showList = new ArrayList<MQualification>();
		ArrayList<String> dismissList = new ArrayList<String>();

		long nowL = new Date().getTime();
		// Milliseconds in one day, used to turn the expiry gap into whole days.
		long hourseconds = 24 * 3600 * 1000;
		int systemColor = Color.parseColor("#A5A5A5");
		;
		if (qualifications != null && qualifications.size() > 0)
		{
			for (MQualification qua : qualifications)
			{
				if (qua.IsEffective)
				{
					long outL = DateFormatUtils.ConverToDate("yyyy-MM-dd",
							qua.OutOfDate).getTime();
					// Long division truncates toward zero: expiry 10.5 days ahead gives 10 and the
					// "days left" text; 12 hours ahead or 20 hours past both give 0, which falls
					// into the expired case shown in red; 45 days ahead shows the expiry date in
					// the default grey colour.
					long dis = (outL - nowL) / hourseconds;
					String dis_s = "";
					int color = systemColor;
					if (dis > 0 && dis < 30)
					{
						dis_s = "还有" + (int) dis + "天过期";
						dismissList.add(qua.TypeName);
					} else if (dis <= 0)
					{
						dis_s = "已过期";
						color = Color.RED;
						dismissList.add(qua.TypeName + dis_s);
					} else
					{
						java.util.Date d = DateFormatUtils.ConverToDate(
								"yyyy-MM-dd", qua.OutOfDate);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String date = sdf.format(d);
						dis_s = "到期日  " + date;
						dismissList.add(qua.TypeName);
					}
					// Matching uses contains, so one TypeName holding several codes turns on
					// several rows. Each matched row is made visible while its date text is filled
					// in but its text view is set to GONE.
					if (qua.TypeName.contains("AFP"))
					{
						pActivity.personalCenterUIC.rl_afp
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_afp_info.setText(dis_s);
						pActivity.personalCenterUIC.tv_afp_info
								.setTextColor(color);
						pActivity.personalCenterUIC.tv_afp_info
								.setVisibility(View.GONE);
					}
					if (qua.TypeName.contains("CFP"))
					{
						pActivity.personalCenterUIC.rl_cfp
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_cfp_info.setText(dis_s);
						pActivity.personalCenterUIC.tv_cfp_info
								.setTextColor(color);
						pActivity.personalCenterUIC.tv_cfp_info
								.setVisibility(View.GONE);
					}
					if (qua.TypeName.contains("EFP"))
					{
						pActivity.personalCenterUIC.rl_efp
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_efp_info.setText(dis_s);
						pActivity.personalCenterUIC.tv_efp_info
								.setTextColor(color);
						pActivity.personalCenterUIC.tv_efp_info
								.setVisibility(View.GONE);
					}
					if (qua.TypeName.contains("CPB"))
					{
						pActivity.personalCenterUIC.rl_cpb
								.setVisibility(View.VISIBLE);
						pActivity.personalCenterUIC.tv_cpb_info.setText(dis_s);
						pActivity.personalCenterUIC.tv_cpb_info
								.setTextColor(color);
						pActivity.personalCenterUIC.tv_cpb_info
								.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Shows up to three honour images. Lists of one to three entries fill that many slots and mark
	 * the rest INVISIBLE, keeping the layout width.
	 */
	private void loadHonorView()
	{
		if (mPlanner.Honours != null && !mPlanner.Honours.isEmpty())
		{
			honoursList = new ArrayList<String>();
			honoursList.clear();
			if (mPlanner.Honours != null && !mPlanner.Honours.isEmpty())
			{
				// Splitting drops trailing empty entries, so a string made only of semicolons such
				// as ";;" yields zero entries and reaches the fallback branch below.
				String hs[] = mPlanner.Honours.split(";");

				String[] sources = null;
				if (mPlanner.HonoursSource != null
						&& !mPlanner.HonoursSource.isEmpty())
				{
					sources = mPlanner.HonoursSource.split(";");
				}
				{
					if (sources != null && sources.length != hs.length)
					{

					}
					for (String s : hs)
					{
						honoursList.add(s);
					}

				}
			}
			// All three slots are made visible first; the size checks below then hide the unused
			// ones.
			pActivity.personalCenterUIC.iv_honor1.setVisibility(View.VISIBLE);
			pActivity.personalCenterUIC.iv_honor3.setVisibility(View.VISIBLE);
			pActivity.personalCenterUIC.iv_honor2.setVisibility(View.VISIBLE);
			if (honoursList.size() > 0)
			{
				if (honoursList.size() == 1)
				{
					setHonorImageView(pActivity.personalCenterUIC.iv_honor1,
							honoursList.get(0));
					pActivity.personalCenterUIC.iv_honor2
							.setVisibility(View.INVISIBLE);
					pActivity.personalCenterUIC.iv_honor3
							.setVisibility(View.INVISIBLE);

				} else if (honoursList.size() == 2)
				{
					setHonorImageView(pActivity.personalCenterUIC.iv_honor1,
							honoursList.get(0));
					setHonorImageView(pActivity.personalCenterUIC.iv_honor2,
							honoursList.get(1));
					pActivity.personalCenterUIC.iv_honor3
							.setVisibility(View.INVISIBLE);
				} else if (honoursList.size() == 3)
				{
					setHonorImageView(pActivity.personalCenterUIC.iv_honor1,
							honoursList.get(0));
					setHonorImageView(pActivity.personalCenterUIC.iv_honor2,
							honoursList.get(1));
					setHonorImageView(pActivity.personalCenterUIC.iv_honor3,
							honoursList.get(2));
				}
			} else
			{
				// No usable honours: the placeholder block is shown and the honour image row is
				// removed from layout.
				pActivity.personalCenterUIC.rl_honorViewInfo
						.setVisibility(View.VISIBLE);
				pActivity.personalCenterUIC.ll_honor.setVisibility(View.GONE);
			}
		} else
		{
			pActivity.personalCenterUIC.rl_honorViewInfo
					.setVisibility(View.VISIBLE);
			pActivity.personalCenterUIC.ll_honor.setVisibility(View.GONE);
		}
	}

	/**
	 * Center-crops the view and loads the honour url into it with 0 as the default image.
	 */
	private void setHonorImageView(ImageView iv, String honor)
	{
		iv.setScaleType(ScaleType.CENTER_CROP);
		ImageManager.from(pActivity).displayImage(iv, honor, 0);
	}
}
