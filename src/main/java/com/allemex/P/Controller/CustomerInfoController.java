/*
 * Shows one customer's profile screen and lets the logged-in user edit it. If CustomerCache holds
 * the customer, the constructor draws it at once and then refreshes it from the server. Otherwise
 * it shows a progress dialog and fetches the customer first. Each successful result goes into
 * mUser and through InitData. InitData picks which rows and buttons are visible, fills the texts
 * and images, and requests the newest evaluations. InitEvent routes the screen's clicks to
 * onClick, which edits the remark name or description, adds the person as a customer, or opens
 * chat, the group picker or the avatar image.
 */
package com.allemex.P.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MUserEvaluation;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.customer.ReviewMoreActivity;
import com.allemex.P.activity.customer.SelectGroupActivity;
import com.allemex.P.chat.UI.ChatMsgImageActivity;
import com.allemex.P.utils.ImageManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerInfoController implements View.OnClickListener {
    /**
     * The customer on display. It stays null until the first fetch returns when the id is not
     * cached, and each server refresh replaces it with the returned object.
     */
    MCustomer mUser;
    /**
     * The hosting activity, whose personalCenterUIC holds every view this controller reads or
     * changes.
     */
    CustomerInfoActivity pActivity;

    public CustomerInfoController(CustomerInfoActivity pactivity, final String id) {
        this.pActivity = pactivity;
        final MCustomer cus =CustomerCache.getInstance().GetCustomerById(id);
        if (cus==null) {
            this.pActivity.showProgress();
            // A fresh random UUID string goes with each BusinessHelper call here and below. The
            // callback is the only place mUser is set on this path.
            BusinessHelper.getInstance().GetCustomerByServiceId(this.pActivity, UUID.randomUUID().toString(), id, new CallBackFunction() {
                public void OnBusinessReturn(Object obj) {
                    // The dialog is dismissed and the field is cleared, so that a later null check
                    // on progress sees no open dialog.
                    if (pActivity.progress != null) {
                        pActivity.progress.dismiss();
                        pActivity.progress = null;
                    }
                    if (obj != null) {
                        mUser = (MCustomer) obj;
                        InitData();
                    }
                }
            });
        }else{
            // The cached copy is drawn at once. Then the server copy is requested, and on success
            // InitData runs a second time with the newer data.
            mUser=cus;
            InitData();
            BusinessHelper.getInstance().UpdateCustomerByServiceId(this.pActivity, UUID.randomUUID().toString(), mUser.customerId, new CallBackFunction() {
                public void OnBusinessReturn(Object obj) {
                    if (obj != null) {
                        mUser = (MCustomer) obj;
                        InitData();
                    }
                }
            });
        }
        // Listeners are attached before any fetch returns. Early clicks therefore reach onClick
        // while mUser may still be null, and onClick only shows a failure toast in that case.
        InitEvent();
    }

    private void InitEvent() {
        this.pActivity.personalCenterUIC.recommendBtn.setOnClickListener(this);
        this.pActivity.personalCenterUIC.talkBtn.setOnClickListener(this);
        this.pActivity.personalCenterUIC.addCusBtn.setOnClickListener(this);
        this.pActivity.personalCenterUIC.rl_describe.setOnClickListener(this);
        this.pActivity.personalCenterUIC.rl_remarkName.setOnClickListener(this);
        this.pActivity.personalCenterUIC.rl_group.setOnClickListener(this);
        this.pActivity.personalCenterUIC.iv_customerHead.setOnClickListener(this);
    }

    public void SelectMethod(int resultTag) {
        this.pActivity.startActivityForResult(null, resultTag);
    }

    public void AfterSelectMethod() {
    }

    /**
     * Inflates one evaluation row and appends it to ll_comments_list. It never clears the list, so
     * the caller must remove old rows first.
     */
    private void addCommentsList(MUserEvaluation model) {
        LinearLayout llProductPreferred = this.pActivity.personalCenterUIC.ll_comments_list;
        LinearLayout childView = (LinearLayout) LayoutInflater.from(pActivity).inflate(R.layout.item_commentslist, null);
        TextView tv_commentslist_text = (TextView) childView.findViewById(R.id.tv_commentslist_text);
        tv_commentslist_text.setText(model.Content);
        TextView tv_commentslist_name = (TextView) childView.findViewById(R.id.tv_commentslist_name);
        tv_commentslist_name.setText(model.FromName);
        TextView tv_commentslist_time = (TextView) childView.findViewById(R.id.tv_commentslist_time);
        tv_commentslist_time.setText(model.CreateDateString);
        ImageView iv_commentslist_level = (ImageView) childView.findViewById(R.id.iv_commentslist_level);
        // Level picks the grade icon: 0, 1 and 2 map to evaluation_grade1, 2 and 3 (for example,
        // Level 1 shows evaluation_grade2). Any other value leaves the icon empty.
        switch (model.Level) {
            case 0:
                iv_commentslist_level.setImageResource(R.drawable.evaluation_grade1);
                break;
            case 1:
                iv_commentslist_level.setImageResource(R.drawable.evaluation_grade2);
                break;
            case 2:
                iv_commentslist_level.setImageResource(R.drawable.evaluation_grade3);
                break;
            default:
                iv_commentslist_level.setImageBitmap(null);
                break;
        }
        llProductPreferred.addView(childView);
    }

    public void InitData() {
        //判断此人是否为客户
        MCustomer customer = CustomerCache.getInstance().GetCustomerById(mUser.customerId);
        // A cached entry with a state other than 2 shows only the add button, and customer is
        // switched to mUser so the newest data fills the fields. A state of 2, or no cache entry,
        // shows the remark, group and description rows with the talk and recommend buttons. With
        // no cache entry, customer stays null and none of the details below are filled.
        if (customer!=null&&customer.state!=2) {
            customer = mUser;
            this.pActivity.personalCenterUIC.rl_remarkName.setVisibility(View.GONE);
            this.pActivity.personalCenterUIC.rl_group.setVisibility(View.GONE);
            this.pActivity.personalCenterUIC.rl_describe.setVisibility(View.GONE);
            this.pActivity.personalCenterUIC.addCusBtn.setVisibility(View.VISIBLE);
            this.pActivity.personalCenterUIC.talkBtn.setVisibility(View.GONE);
            this.pActivity.personalCenterUIC.recommendBtn.setVisibility(View.GONE);
        } else {
            this.pActivity.personalCenterUIC.rl_remarkName.setVisibility(View.VISIBLE);
            this.pActivity.personalCenterUIC.rl_group.setVisibility(View.VISIBLE);
            this.pActivity.personalCenterUIC.rl_describe.setVisibility(View.VISIBLE);
            this.pActivity.personalCenterUIC.addCusBtn.setVisibility(View.GONE);
            this.pActivity.personalCenterUIC.talkBtn.setVisibility(View.VISIBLE);
            this.pActivity.personalCenterUIC.recommendBtn.setVisibility(View.VISIBLE);
        }

        if (customer != null) {
            // Evaluations are queried from this customer to the logged-in user, whose uid comes
            // from LoginUserCache.
            final String fromId = customer.customerId;
            final String toId = LoginUserCache.getInstance().userInfo.uid;
            this.pActivity.personalCenterUIC.rl_Review.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(pActivity, ReviewMoreActivity.class);
                    intent.putExtra("FromId", fromId);
                    intent.putExtra("ToId", LoginUserCache.getInstance().userInfo.uid);
                    intent.putExtra("IsCustomerReview", true);
                    pActivity.startActivity(intent);
                }
            });

            BusinessHelper.getInstance().GetNewestEvaluationFromTo(pActivity, UUID.randomUUID().toString(), fromId, toId, new CallBackFunction() {
                public void OnBusinessReturn(Object obj) {
                    if (obj != null) {
                        try {
                            pActivity.personalCenterUIC.ll_comments_list.setVisibility(View.VISIBLE);
                            pActivity.findViewById(R.id.tv_defaulttxt).setVisibility(View.GONE);
                            // Old rows are removed first because InitData can run twice, once for
                            // the cached copy and again after the refresh. Without this, every row
                            // would appear twice.
                            pActivity.personalCenterUIC.ll_comments_list.removeAllViews();
                            JSONObject jsonObject=(JSONObject)obj;
                            JSONArray list = jsonObject.getJSONArray("List");
                            int TotalCount=jsonObject.getInt("TotalCount");
                            // The count label uses the server's TotalCount, not the length of the
                            // returned list. For example, a TotalCount of 12 reads "12 条".
                            pActivity.personalCenterUIC.tv_commentsCount.setText(TotalCount+" 条");
                            if(list.length()>0) {
                                for (int i = 0; i < list.length(); i++) {
                                    MUserEvaluation evaluation = MUserEvaluation.getModel(list.getJSONObject(i), 0);
                                    addCommentsList(evaluation);
                                }
                            }else{
                                pActivity.personalCenterUIC.ll_comments_list.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            FoundationalTools.markException(e);
                        }
                    }
                }
            });
            String riskTestType = customer.getRiskTestType();
            // A non-empty type such as "X" shows "X投资者". Null or empty shows nothing.
            this.pActivity.personalCenterUIC.tv_customerType.setText((riskTestType == null || riskTestType.isEmpty()) ? "" : riskTestType+"投资者");
            this.pActivity.personalCenterUIC.tv_customerCityName.setText(customer.cityName);
            if (customer.picUrl == null || customer.picUrl.isEmpty()) {
                // sex is a string parsed with Double.valueOf, so it must be numeric when not null.
                // Null or a value equal to 0 (such as "0" or "0.0") counts as male, and any other
                // number counts as female. The same test picks the default avatar here and the sex
                // icon below.
                if (customer.sex == null || Double.valueOf(customer.sex).doubleValue() == 0.0d) {
                    this.pActivity.personalCenterUIC.iv_customerHead.setImageResource(R.drawable.headmale2);
                } else {
                    this.pActivity.personalCenterUIC.iv_customerHead.setImageResource(R.drawable.female);
                }
            } else {
                if (customer.sex == null || Double.valueOf(customer.sex).doubleValue() == 0.0d) {
                }
                ImageManager.from(this.pActivity).displayImage(this.pActivity.personalCenterUIC.iv_customerHead, customer.picUrl, 0);
            }
            if (customer.sex == null || Double.valueOf(customer.sex).doubleValue() == 0.0d) {
                this.pActivity.personalCenterUIC.iv_customerSex.setImageResource(R.drawable.male);
            } else {
                this.pActivity.personalCenterUIC.iv_customerSex.setImageResource(R.drawable.female2);
            }

            //获取姓名
            this.pActivity.personalCenterUIC.tv_customerName.setText(((customer.nickName != null) && !customer.nickName.equals("")) ? customer.nickName : "--");
            //备注姓名
            this.pActivity.personalCenterUIC.tv_remarkNameInfo.setText(customer.remarkName);
            // Counts the cached groups for the activity's customerId. For example, 3 groups show
            // "共3组".
            int result = CustomerCache.getInstance().GetGroupByCustomerId(pActivity.customerId).size();
            String resultGroup = "共" + result + "组";
            this.pActivity.personalCenterUIC.tv_groupInfo.setText(resultGroup);
            //获取描述信息
            this.pActivity.personalCenterUIC.tv_describeInfo.setText(customer.remark);

        }
    }

    public void onClick(View v) {
        // Every action needs a loaded customer with an id. Before the fetch completes, any click
        // only shows the failure toast.
        if (this.mUser != null && this.mUser.customerId != null) {
            // A new EditText is made on each click and is used only by the remark-name and
            // description dialogs.
            final EditText textfield = new EditText(this.pActivity);
            if (v.getId() == R.id.tv_talk) {
                // After opening the chat with -1 (4 in the other chat branch below), this screen
                // is closed.
                NavigateHelper.gotoChatActivity(this.pActivity, this.mUser, -1);
                this.pActivity.finish();
            } else if (v.getId() == R.id.rl_remarkName) {
                final String oldname = this.mUser.remarkName;
                textfield.setText(this.mUser.remarkName);
                //设置输入8个字符
                InputFilter[] filters = {new InputFilter.LengthFilter(8)};
                textfield.setFilters(filters);
                new AlertDialog.Builder(this.pActivity).setTitle("请输入备注名").setView(textfield).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String remarkName = textfield.getText().toString();
                        // mUser is passed whole to UpdateCustomer, so the new remark name must be
                        // set on it before the call.
                        mUser.remarkName = remarkName;
                        //判断备注名是否字符长度超过八个
                        if (remarkName.length() <= 8) {
                            // The remark-name update passes "0", and the description update below
                            // passes "1".
                            BusinessHelper.getInstance().UpdateCustomer(pActivity, UUID.randomUUID().toString(), mUser, "0", new CallBackFunction() {
                                public void OnBusinessReturn(Object obj) {
                                    if (((Boolean) obj).booleanValue()) {
                                        pActivity.personalCenterUIC.tv_remarkNameInfo.setText(remarkName);
                                        // The success toast appears only when the name changed and
                                        // is not empty. Clearing the name, or saving "A" over "A",
                                        // updates the label silently.
                                        if ((!remarkName.equals(oldname)&&!remarkName.isEmpty())) {
                                            Toast.makeText(pActivity, "修改成功！", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(pActivity, "修改失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(pActivity, "备注名不能超过八个字符！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setPositiveButton("取消", null).show();
            } else if (v.getId() == R.id.rl_describe) {
                textfield.setText(this.mUser.remark);
                //设置输入50个字符
                InputFilter[] filters = {new InputFilter.LengthFilter(50)};
                textfield.setFilters(filters);
                new AlertDialog.Builder(this.pActivity).setTitle("请输入描述").setView(textfield).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String remark = textfield.getText().toString();
                        // As with the remark name, the text is stored on mUser before
                        // UpdateCustomer sends it.
                        mUser.remark = remark;
                        //判断描述是否字符长度超过五十个
                        if (remark.length() <= 50) {
                            BusinessHelper.getInstance().UpdateCustomer(pActivity, UUID.randomUUID().toString(), mUser, "1", new CallBackFunction() {
                                public void OnBusinessReturn(Object obj) {
                                    if (((Boolean) obj).booleanValue()) {
                                        pActivity.personalCenterUIC.tv_describeInfo.setText(remark);
                                        Toast.makeText(pActivity, "修改成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(pActivity, "修改失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(pActivity, "描述不能超过五十个字符！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setPositiveButton("取消", null).show();
            } else if (v.getId() == R.id.tv_suppot) {
                NavigateHelper.gotoChatActivity(this.pActivity, this.mUser, 4);
                this.pActivity.finish();
            } else if (v.getId() == R.id.tv_AddCus) {
                if (this.mUser != null) {
                    this.pActivity.showProgress();
                    // State 2 is set before saving. On success the views switch to the same layout
                    // InitData shows for state 2.
                    this.mUser.state=2;//修改客户状态
                    BusinessHelper.getInstance().SaveCustomer(this.pActivity, UUID.randomUUID().toString(), this.mUser, new CallBackFunction() {
                        public void OnBusinessReturn(Object result) {
                            pActivity.progress.dismiss();
                            if (result == null) {
                                Toast.makeText(pActivity, "添加客户失败,请重试！", Toast.LENGTH_SHORT).show();
                            } else {
                                pActivity.personalCenterUIC.rl_remarkName.setVisibility(View.VISIBLE);
                                pActivity.personalCenterUIC.rl_describe.setVisibility(View.VISIBLE);
                                pActivity.personalCenterUIC.rl_group.setVisibility(View.VISIBLE);
                                pActivity.personalCenterUIC.rl_Review.setEnabled(true);
                                pActivity.personalCenterUIC.addCusBtn.setVisibility(View.GONE);
                                pActivity.personalCenterUIC.talkBtn.setVisibility(View.VISIBLE);
                                pActivity.personalCenterUIC.recommendBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else if (v.getId() == R.id.rl_group) {
                // The group picker opens for a result under request code 101, with IsGoBack set to
                // true and the customer's current group ids from the cache.
                Intent intent = new Intent(this.pActivity, SelectGroupActivity.class);
                intent.putExtra("IsGoBack", true);
                intent.putStringArrayListExtra("groupIds", CustomerCache.getInstance().GetGroupByCustomerId(pActivity.customerId));
                this.pActivity.startActivityForResult(intent,101);
            } else if (v.getId() == R.id.iv_customerHead) {
                // Only a non-empty picUrl opens the image viewer. The default drawable avatars are
                // not clickable into a view.
                if (this.mUser != null && this.mUser.picUrl != null && !this.mUser.picUrl.isEmpty()) {
                    Intent intent = new Intent(this.pActivity, ChatMsgImageActivity.class);
                    intent.putExtra("isURL", true);
                    intent.putExtra("url", this.mUser.picUrl);
                    this.pActivity.startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this.pActivity, "获取客户信息失败了", Toast.LENGTH_SHORT).show();
        }
    }
}
