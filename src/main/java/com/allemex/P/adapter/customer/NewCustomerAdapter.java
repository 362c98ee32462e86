/*
 * Backs a customer list with one recycled row per MCustomer, built from the custom_exchange_item
 * layout. getView fills each row with a red dot when RedPointCache flags the customer id, the
 * remark name or else the nickname, a sex icon, an action button whose label and enabled state
 * follow the customer state, a source line and an avatar. Child views are looked up once per
 * inflated row and kept in the row's tag as an MNewCustmomer holder. Taps on the action button go
 * to the public event callback, which the owner sets after construction; with no callback set,
 * taps do nothing.
 */
package com.allemex.P.adapter.customer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;

public class NewCustomerAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private ArrayList<MCustomer> customerAlls;
    private LayoutInflater mInflater;
    /**
     * Optional button listener, read at click time, so it can be set or replaced after rows are
     * built.
     */
    public newCustomerClickEvent event;
    private Activity activity;


    public NewCustomerAdapter(Activity a, ArrayList<MCustomer> array) {
        activity = a;
        mInflater = LayoutInflater.from(a);
        customerAlls = array;

    }

    /**
     * Receives the MCustomer whose row button was tapped.
     */
    public interface newCustomerClickEvent {
        public void SetNewCustomerOnClick(MCustomer c);
    }

    @Override
    public int getCount() {
        return customerAlls.size();
    }

    @Override
    public Object getItem(int position) {
        return customerAlls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MCustomer cus = customerAlls.get(position);
        MNewCustmomer uiView = new MNewCustmomer();
        // First use of a row view: inflate without attaching to the parent, look up each child
        // once and store the holder in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_exchange_item,
                    null);
            uiView.customerName = (TextView) convertView
                    .findViewById(R.id.iv_new_userName);
            uiView.customerSex = (ImageView) convertView
                    .findViewById(R.id.iv_new_sex);
            uiView.customerBtn = (TextView) convertView
                    .findViewById(R.id.tv_add);
            uiView.customerSource = (TextView) convertView
                    .findViewById(R.id.iv_new_source);
            uiView.customerHeadUrl = (ImageView) convertView
                    .findViewById(R.id.iv_new_userHead);
            uiView.ivRedDot = (ImageView) convertView.findViewById(R.id.iv_redDot);
            convertView.setTag(uiView);

        } else {
            // Recycled row: reuse the holder stored when it was inflated; the fresh holder created
            // above is discarded.
            uiView = (MNewCustmomer) convertView.getTag();
        }

        // Both branches set visibility because a recycled row may still show the previous
        // customer's dot.
        if(RedPointCache.getInstance().IsRedPointCustomer(cus.customerId)){
            uiView.ivRedDot.setVisibility(View.VISIBLE);
        }else {
            uiView.ivRedDot.setVisibility(View.GONE);
        }

        // A non-empty remark name wins over the nickname; e.g. remark "" with nickname Ann shows
        // Ann.
        uiView.customerName.setText((cus.remarkName!=null&&cus.remarkName.length()>0)?cus.remarkName:cus.nickName);
        // Re-enabled first because a recycled row may have been disabled for an earlier state 0, 1
        // or 2 customer.
        uiView.customerBtn.setEnabled(true);
        // A null sex or "0" picks the male icon; any other value picks the female icon.
        if (cus.sex == null || cus.sex.equals("0")) {
            uiView.customerSex.setImageResource(R.drawable.cmn_male_img);
        } else {
            uiView.customerSex.setImageResource(R.drawable.cmn_female_img);
        }
        // Only state 3 leaves the button enabled, with a blue label and a leading icon; states 2,
        // 0 and 1 disable it, and any other state keeps whatever the recycled row last showed.
        if (cus.state == 3) {
            uiView.customerBtn.setText("添加");
            uiView.customerBtn.setTextColor(Color.parseColor("#1564FF"));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.addsign);
            // setCompoundDrawables draws nothing useful unless the drawable already has bounds, so
            // its intrinsic minimum size is applied here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            uiView.customerBtn.setCompoundDrawables(drawable, null, null, null);
        } else if (cus.state == 2) {
            uiView.customerBtn.setEnabled(false);
            uiView.customerBtn.setText("已添加");
            uiView.customerBtn.setTextColor(Color.parseColor("#949494"));
            uiView.customerBtn.setCompoundDrawables(null,null,null,null);
        }else if(cus.state == 0){
            uiView.customerBtn.setEnabled(false);
            uiView.customerBtn.setText("短信邀请");
        }else if(cus.state == 1){
            uiView.customerBtn.setEnabled(false);
            uiView.customerBtn.setText("已邀请");
        }


        // Source codes 0, 1 and 2 each have a label; any other value leaves the recycled row's
        // text in place.
        if (cus.customerSource == 0) {
            uiView.customerSource.setText("来自理财联盟");
        } else if (cus.customerSource == 1) {
            uiView.customerSource.setText("TA选您为专属理财师");
        } else if (cus.customerSource == 2) {
            uiView.customerSource.setText("手机联系人");
        }
        // The customer travels on the button itself, so the listener reads it from the tapped
        // view.
        uiView.customerBtn.setTag(cus);
        uiView.customerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCustomer cus = (MCustomer) v.getTag();
                if (event != null)
                    event.SetNewCustomerOnClick(cus);
            }
        });
        // A usable picUrl (non-null, non-empty, not "--") is loaded through ImageManager;
        // otherwise a default image is picked by sex, where null, "0" or any value parsing to 0
        // such as "0.0" gives the male image.
        ImageView headImage = uiView.customerHeadUrl;
        // 设置用户头像
        if (cus.picUrl != null && !cus.picUrl.isEmpty() && !cus.picUrl.equals("--")) {
            ImageManager.from(activity).displayImage(headImage, cus.picUrl, 0);
        } else {
            if (cus.sex == null || cus.sex.equals("0")
                    || Double.valueOf(cus.sex) == 0) {
                headImage.setImageResource(R.drawable.headmale2);
            } else {
                headImage.setImageResource(R.drawable.female);
            }
        }
        return convertView;
    }

    /**
     * View holder kept in each row's tag, one instance per inflated row.
     */
    private class MNewCustmomer {
        public TextView customerName;
        public TextView customerBtn;
        public ImageView customerSex;
        public TextView customerSource;
        public ImageView customerHeadUrl;
        public ImageView ivRedDot;

    }
}
