/*
 * Shows the detail screen for one trust product. The constructor attaches this controller as the
 * click listener, fills the summary fields from the cached trust record, then requests the
 * detailed record through BusinessHelper and fills the description sections when the callback
 * returns. Every registered click goes through the single onClick. It toggles the two collapsible
 * sections, opens a DescrptionActivity with a section's full text, or adds or removes the product
 * from the user's product library. Nothing is drawn and no request is sent when TrustCache has no
 * record for the code.
 */
package com.allemex.P.Controller.trustDetail;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.trustDetail.DescrptionActivity;
import com.allemex.P.activity.trustDetail.PrivateDeailAcvitity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as the one click listener for every header, arrow and row registered in initEvent; onClick
 * tells them apart by view id.
 */
public class PrivateDetailController implements View.OnClickListener {
    /**
     * The screen whose views this controller fills; its controller field is pointed back at this
     * object in the constructor.
     */
    private PrivateDeailAcvitity thisActivity;
    /**
     * A random UUID made once per controller and passed along with the detail request in
     * bindingData.
     */
    private String workId;
    /**
     * The product code given to the constructor, used for the library state checks and for the add
     * and remove calls in onClick.
     */
    private String prateCode;
    /**
     * Created here and used for the library state check and the detail request, while phone
     * dialing goes through BusinessHelper.getInstance() instead.
     */
    private BusinessHelper helper;

    /**
     * Listeners are attached before any data is bound, so the header toggles and the back arrow
     * still work when bindingData finds no cached record and draws nothing.
     */
    public PrivateDetailController(PrivateDeailAcvitity activity, String trustCode) {
        this.thisActivity = activity;
        helper = new BusinessHelper();
        workId = UUID.randomUUID().toString();
        this.prateCode = trustCode;
        initEvent();
        this.thisActivity.controller = this;
        bindingData(trustCode);
    }

    /**
     * Each view here needs a matching id branch in onClick; a registered view whose id has no
     * branch there does nothing when tapped.
     */
    private void initEvent() {
        thisActivity.topViewUI.iv_left.setOnClickListener(this);
        thisActivity.topViewUI.tv_right.setOnClickListener(this);
        thisActivity.privateDetailUI.basicTitleLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.otherTitleLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.companyOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.profitOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.applicationOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.featureOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.startOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.phoneOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.managerOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.adviserOpen.setOnClickListener(this);
        thisActivity.privateDetailUI.btnChanpinkuAdd.setOnClickListener(this);
        thisActivity.privateDetailUI.profitLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.applicationLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.featureLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.startLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.managerLayout.setOnClickListener(this);
        thisActivity.privateDetailUI.adviserLayout.setOnClickListener(this);
    }

    /**
     * Fills the views in two stages: first the fields available at once from TrustCache, then the
     * description sections from the asynchronous detail request. When the cache lookup returns
     * null, neither stage runs.
     */
    private void bindingData(String trustCode) {
        // The cached summary record is looked up by the same code that is stored in prateCode.
        MTrustPEInfo info = TrustCache.getInstance().getTrust(trustCode);
        if (info != null) {
            thisActivity.privateDetailUI.orgNameView.setText("[" + info.BankName + "]");
            thisActivity.privateDetailUI.pdtNameView.setText(info.TrustName);
            // The net value is parsed only when the string is non-empty and is then shown with
            // four decimals, so "1.23" becomes 1.2300 and "2" becomes 2.0000; null or empty shows
            // "--". A non-numeric string makes parseFloat throw NumberFormatException.
            float netVal = 0.0f;
            if (!(info.UntNet == null || info.UntNet.isEmpty())) {
                netVal = Float.parseFloat(info.UntNet);
            }
            DecimalFormat decFormat = new DecimalFormat("#0.0000");
            String unet = (info.UntNet == null || info.UntNet.isEmpty()) ? "--" : decFormat.format(netVal);
            thisActivity.privateDetailUI.netView.setText(unet);
            thisActivity.privateDetailUI.oneMonthView.setText(StringUtils.convertToPercent(info.MonthGrFac));
            thisActivity.privateDetailUI.threeMonthView.setText(StringUtils.convertToPercent(info.Month3GrFac));
            thisActivity.privateDetailUI.sixMonthView.setText(StringUtils.convertToPercent(info.HalfAnnuGrFac));
            // The minimum subscription shows "--" for null, empty or the literal text "null";
            // otherwise the 万元 unit is appended, so "100" shows as 100万元.
            if (info.MinCap == null || info.MinCap.equals("") || info.MinCap.equals("null")) {
                thisActivity.privateDetailUI.startView.setText("--");
            } else {
                thisActivity.privateDetailUI.startView.setText(info.MinCap + "万元");
            }

            // An open-ended unit (无固定期限) takes priority over any period number. Otherwise the
            // period and its unit are joined, so "12" with "月" gives 12月, and a null or empty
            // period shows "--".
            if (info.TrustPeriUnit != null && (info.TrustPeriUnit.equals("无固定期限"))) {
                thisActivity.privateDetailUI.periodView.setText("无固定");
            } else {
                if (info.TrustPeri == null || info.TrustPeri.equals("")) {
                    thisActivity.privateDetailUI.periodView.setText("--");
                } else {
                    thisActivity.privateDetailUI.periodView.setText(info.TrustPeri + info.TrustPeriUnit);
                }
            }

            thisActivity.privateDetailUI.typeView.setText(ModelHelper.GetTrustTypeName(info.TrustType));
            // Only the exact string "1" marks the product as structured; any other value shows the
            // non-structured label.
            if (info.IsStru.equals("1")) {
                thisActivity.privateDetailUI.structureView.setText("结构性");
            } else {
                thisActivity.privateDetailUI.structureView.setText("非结构性");
            }

            thisActivity.privateDetailUI.drectionView.setText(info.InvFld);
            //设置“我的产品库”标志
            boolean hasAdd = helper.GetMyTrustState(prateCode);
            if (hasAdd) {
                thisActivity.privateDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
                thisActivity.privateDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p555);
            } else {
                thisActivity.privateDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
                thisActivity.privateDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p11);
            }

            // The callback receives the detailed record as a JSONObject. A null result shows a
            // short toast and leaves the detail views untouched.
            helper.getTrustPEDetailInfo(thisActivity, workId, trustCode, new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object retobj) {
                	 // org.json's getString throws when a key is absent, and the catch below ends
                	 // the filling at that point. Sections filled before the missing key keep
                	 // their new values, and later ones keep whatever the layout held.
                	 try{
                     JSONObject jsonObject = (JSONObject) retobj;
                     if (jsonObject != null) {
                         // The update time falls back to "--" when it is empty or already "--",
                         // and it is always shown after the 更新时间 label.
                         String updateTime = jsonObject.getString("UpdateDate");
                         if (updateTime == null || updateTime.isEmpty() || updateTime.equals("--")) {
                             thisActivity.privateDetailUI.updateTimeView.setText("更新时间：--");
                         } else {
                             thisActivity.privateDetailUI.updateTimeView.setText("更新时间：" + updateTime);
                         }

                         // The issue size gets the 万元 unit unless the checked value is empty or
                         // "--", so "5000" shows as 5000万元.
                         String scale = StringUtils.CheckNullAndEmpty(jsonObject.getString("ActuIssSize"));
                         if (scale.isEmpty() || scale == null || scale.equals("--")) {
                             thisActivity.privateDetailUI.scaleView.setText("--");
                         } else {
                             thisActivity.privateDetailUI.scaleView.setText(scale + "万元");

                         }

                         // Each section below follows one rule: when the checked value equals "--"
                         // the whole layout is hidden, otherwise its text view gets the value.
                         // onClick checks for the same "--" marker before opening a description.
                         String intr1 = StringUtils.CheckNullAndEmpty(jsonObject.getString("TrustManager"));
                         if (intr1.equals("--")) {
                        	 thisActivity.privateDetailUI.companyLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.companyDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("TrustManager")));
                         }

                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("PlanYldRmk")).equals("--")) {
                             thisActivity.privateDetailUI.profitLayout.setVisibility(View.GONE);
                         } else {
                             thisActivity.privateDetailUI.profitDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("PlanYldRmk")));
                         }

                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("PlanCapOpera")).equals("--")) {
                        	 thisActivity.privateDetailUI.applicationLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.applicationDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("PlanCapOpera")));
                         }

                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("PrdView")).equals("--")) {
                        	 thisActivity.privateDetailUI.featureLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.featureDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("PrdView")));
                         }

                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("OpenMatu")).equals("--")) {
                        	 thisActivity.privateDetailUI.startLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.startDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("OpenMatu")));
                         }

                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("ContactNo")).equals("--")) {
                        	 thisActivity.privateDetailUI.phoneLayout.setVisibility(View.GONE);
                         } else {
                        	 // Only the text before the first full-width semicolon is shown, so
                        	 // "123；456" displays 123. That text is then underlined and
                        	 // anti-aliased, and tapping it dials it.
                        	 thisActivity.privateDetailUI.phoneDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("ContactNo").split("；")[0]));
                        	 thisActivity.privateDetailUI.phoneDesc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        	 thisActivity.privateDetailUI.phoneDesc.getPaint().setAntiAlias(true);//抗锯齿
                        	 thisActivity.privateDetailUI.phoneDesc.setOnClickListener(new View.OnClickListener() {
         						@Override
         						public void onClick(View arg0) {
         							// Dials the number as it is displayed at the moment of the
         							// tap, trimmed, rather than a value captured when the listener
         							// was set.
         							BusinessHelper.getInstance().DialPhone(thisActivity, thisActivity.privateDetailUI.phoneDesc.getText().toString().trim());					
         						
         						}
         					});
                         }
                         
                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("TrustMng")).equals("--")) {
                        	 thisActivity.privateDetailUI.managerLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.managerDesc.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("TrustMng")));
                         }
                         
                         if (StringUtils.CheckNullAndEmpty(jsonObject.getString("PeOrgName")).equals("--")) {
                        	 thisActivity.privateDetailUI.adviserLayout.setVisibility(View.GONE);
                         } else {
                        	 thisActivity.privateDetailUI.adviserDescTextView.setText(StringUtils.CheckNullAndEmpty(jsonObject.getString("PeOrgName")));
                         }
                         
                     } else {
                         Toast.makeText(thisActivity, "暂时无法获取数据", Toast.LENGTH_SHORT).show();
                         return;
                     }
                 }catch (Exception e) {
                }
                
                  
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes this screen. The top-right action clears the global activity
        // stack, closes the side menu and then opens the collection page.
        if (v.getId() == R.id.iv_left) {
            thisActivity.finish();
        } else if (v.getId() == R.id.tv_right) {
            ActivityStack.instance.removeGlobalAll();
            // 关闭侧边栏
            MainLeftMenuActivity.instance.closeRightMenu();
            // 进入收藏页面
            GlobalUIHelper.showCollectPage(thisActivity, 2);
        } else if (v.getId() == R.id.rl_basic) {
            // A header tap flips its section between VISIBLE and GONE and swaps the arrow image at
            // the same time, so the arrow follows the state it toggled to.
            if (thisActivity.privateDetailUI.basicLayout.getVisibility() == View.VISIBLE) {
                thisActivity.privateDetailUI.basicLayout.setVisibility(View.GONE);
                thisActivity.privateDetailUI.basicInfoOpen.setImageResource(R.drawable.jiantou);
            } else {
                thisActivity.privateDetailUI.basicLayout.setVisibility(View.VISIBLE);
                thisActivity.privateDetailUI.basicInfoOpen.setImageResource(R.drawable.jiantou2);
            }
        } else if (v.getId() == R.id.rl_other) {
            // Same toggle as the basic section, applied to the other-information section and its
            // arrow.
            if (thisActivity.privateDetailUI.otherLayout.getVisibility() == View.VISIBLE) {
                thisActivity.privateDetailUI.otherLayout.setVisibility(View.GONE);
                thisActivity.privateDetailUI.otherOpen.setImageResource(R.drawable.jiantou);
            } else {
                thisActivity.privateDetailUI.otherLayout.setVisibility(View.VISIBLE);
                thisActivity.privateDetailUI.otherOpen.setImageResource(R.drawable.jiantou2);
            }
        } else if (v.getId() == R.id.iv_profitExplain || v.getId() == R.id.rl_profitExplain) {
            // Tapping a section's arrow or its row opens DescrptionActivity with a title and the
            // section's full text under the extra key spelled descrption. Nothing opens while the
            // text is "--".
            if (!thisActivity.privateDetailUI.profitDesc.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "收益说明");
                intent.putExtra("descrption", thisActivity.privateDetailUI.profitDesc.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_application || v.getId() == R.id.rl_application) {
            if (!thisActivity.privateDetailUI.applicationDesc.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "资金运用");
                intent.putExtra("descrption", thisActivity.privateDetailUI.applicationDesc.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_feature || v.getId() == R.id.rl_feature) {
            if (!thisActivity.privateDetailUI.featureDesc.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "产品特色");
                intent.putExtra("descrption", thisActivity.privateDetailUI.featureDesc.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_startDate || v.getId() == R.id.rl_startDate) {
            if (!thisActivity.privateDetailUI.startDesc.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "开放日期说明");
                intent.putExtra("descrption", thisActivity.privateDetailUI.startDesc.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_manager || v.getId() == R.id.rl_manager) {
            if (!thisActivity.privateDetailUI.managerDesc.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "投资经理");
                intent.putExtra("descrption", thisActivity.privateDetailUI.managerDesc.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_adviser || v.getId() == R.id.rl_adviser) {
            if (!thisActivity.privateDetailUI.adviserDescTextView.getText().toString().equals("--")) {
                Intent intent = new Intent(thisActivity, DescrptionActivity.class);
                intent.putExtra("title", "投资顾问");
                intent.putExtra("descrption", thisActivity.privateDetailUI.adviserDescTextView.getText().toString());
                thisActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.rl_btncollect) {
        	// The library state is read again on every tap rather than inferred from the label. A
        	// product already in the library is deleted from MyProductCache; otherwise it is added
        	// as a one-element array. The toast, label and icon are then set to the new state.
        	boolean hasAdd = helper.GetMyTrustState(prateCode);
        	if(hasAdd){
        		MyProductCache.getInstance().deleteMyTrust(prateCode);
        		 Toast.makeText(thisActivity, "成功将该产品移出我的产品库!", Toast.LENGTH_SHORT).show();
                 thisActivity.privateDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
                 thisActivity.privateDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p11);
        	}else{
        		MyProductCache.getInstance().AddMyTrustArray(new String[]{prateCode});
        		 Toast.makeText(thisActivity, "成功添加该产品至我的产品库!", Toast.LENGTH_SHORT).show();
                 thisActivity.privateDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
                 thisActivity.privateDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p555);
        	}
        }
    }
}
