/*
 * Backs the SMS-invite contact list, one sms_invite_item row per MCustomer, showing nickname,
 * phone number, an invite-status label and a selection tick. Rows are recycled through a view
 * holder stored in the tag. Selection is read from each customer's isSelected flag, so changing a
 * selection means updating that flag and calling notifyDataSetChanged.
 */
package com.allemex.P.adapter.customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;

import java.util.ArrayList;

public class SMSInviteAdapter extends BaseAdapter {
    /**
     * Held by reference, so edits to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<MCustomer> customerAlls;
    private LayoutInflater mInflater;
    public SMSInviteAdapterClickEvent event;
    private Activity activity;
    public SMSInviteAdapter(Activity a, ArrayList<MCustomer> array) {
        activity = a;
        mInflater = LayoutInflater.from(a);
        customerAlls = array;

    }

    public interface SMSInviteAdapterClickEvent {
        public void SetpSMSInviteAdapterOnClick(MCustomer c);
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
        // Ids are positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MCustomer cus = customerAlls.get(position);
        MAddress uiView = new MAddress();
        // First use of a row view: inflate, look up each child once and keep them in the tag for
        // later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sms_invite_item,
                    null);
            uiView.customerName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            uiView.customerPhone = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            uiView.customerState = (TextView) convertView
                    .findViewById(R.id.tv_invite);
            uiView.cusSelectState = (ImageView)convertView
                    .findViewById(R.id.ivSelectState);
            convertView.setTag(uiView);

        } else {
            // Recycled row: reuse the stored holder; the one created above is discarded.
            uiView = (MAddress) convertView.getTag();
        }
        uiView.customerName.setText(cus.nickName);
        uiView.customerPhone.setText(cus.phoneNo);
        // States 3 and 1 share the invited label, 2 and 0 have their own, and any other state
        // leaves the recycled row's text unchanged.
        if(cus.state == 3 || cus.state == 1){
            uiView.customerState.setText("已邀请");
        }else if(cus.state == 2){
            uiView.customerState.setText("已添加");
        } else if(cus.state == 0){
            uiView.customerState.setText("尚未邀请");
        }

        // Both branches set the image so a recycled row never keeps another contact's tick.
        if (cus.isSelected) {
            uiView.cusSelectState.setImageResource(R.drawable.selectedcell);
        } else {
            uiView.cusSelectState.setImageResource(R.drawable.unselectcell);
        }
        return convertView;
    }

    /**
     * View holder kept in each row's tag.
     */
    private class MAddress {
        public TextView customerName;
        public TextView customerPhone;
        public ImageView cusSelectState;
        public TextView customerState;
    }
}
