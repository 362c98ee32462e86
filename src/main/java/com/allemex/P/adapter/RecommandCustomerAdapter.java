/*
 * Shows MCustomer entries as rows of R.layout.cus_item_recommand with nickname, sex icon, interest
 * marker and avatar. getView turns the customer's sex string into a 0 or 1 flag, shows the marker
 * when the customer equals any entry in the interest list, and either loads the avatar through
 * ImageManager with a placeholder matching the flag or, with no usable picture URL, sets that
 * placeholder directly. Child views are cached in a CustomerModel tag for reused rows.
 */
package com.allemex.P.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommandCustomerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Activity _context;

    /**
     * May be null; getCount then reports 0, so no rows are requested.
     */
    private ArrayList<MCustomer> customers;
    /**
     * Customers to flag with the interest marker; null means no row is flagged.
     */
    private ArrayList<MCustomer> interestCustomers;


    public RecommandCustomerAdapter(Activity context, ArrayList<MCustomer> cus,
                                    ArrayList<MCustomer> interests) {

        _context = context;
        customers = cus;
        interestCustomers = interests;
        mInflater = LayoutInflater.from(context);
    }


    public class CustomerModel {
        public ImageView cusHead;
        public TextView cusName;
        public ImageView cusSex;
        public LinearLayout cusInterestState;
    }

    @Override
    public int getCount() {
        return (customers == null ? 0 : customers.size());
    }

    @Override
    public Object getItem(int arg0) {
        return (customers == null ? null : customers.get(arg0));
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MCustomer cus = customers.get(position);
        // A fresh holder is created on every call but is replaced by the tagged one when
        // convertView is reused.
        CustomerModel model = new CustomerModel();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cus_item_recommand, null);
            model.cusHead = (ImageView) convertView.findViewById(R.id.iv_new_userHead);
            model.cusInterestState = (LinearLayout) convertView.findViewById(R.id.ll_new_State);
            model.cusName = (TextView) convertView.findViewById(R.id.iv_new_userName);
            model.cusSex = (ImageView) convertView.findViewById(R.id.iv_new_sex);
            convertView.setTag(model);

        } else {
            model = (CustomerModel) convertView.getTag();
        }

        model.cusName.setText(cus.nickName);
        int sexInt = 0;
        // Null, empty or numerically zero ("0" or "0.0") gives the male icon and flag 0; any other
        // number, such as "1", gives the female icon and flag 1. A non-numeric string makes
        // Double.valueOf throw NumberFormatException.
        if (cus.sex == null || cus.sex.isEmpty() || Double.valueOf(cus.sex) == 0) {
            sexInt = 0;
            model.cusSex.setImageResource(R.drawable.cmn_male_img);
        } else {
            sexInt = 1;
            model.cusSex.setImageResource(R.drawable.cmn_female_img);
        }
        boolean isInterest = false;
        if (interestCustomers != null) {
            // Linear scan using MCustomer.equals that stops at the first match.
            for (MCustomer tmpCus : interestCustomers) {
                if (cus.equals(tmpCus)) {
                    isInterest = true;
                    break;
                }
            }
        }

        model.cusInterestState.setVisibility(isInterest ? View.VISIBLE : View.GONE);
        ImageView headerImg = model.cusHead;
        String sex = String.valueOf(sexInt);
        // The literal "--" counts as no URL, so the placeholder for the sex flag is set without
        // any image load.
        if (cus.picUrl == null || cus.picUrl.isEmpty() || cus.picUrl.equals("--")) {
            if (sex.equals("1")) {
                headerImg.setImageResource(R.drawable.female);
            } else if (sex.equals("0")) {
                headerImg.setImageResource(R.drawable.headmale2);
            }
        } else {

            // Because sexInt is only ever 0 or 1, one of the two branches always replaces this 0
            // with a drawable id.
            int resId = 0;
            if (sex.equals("1")) {
                resId = R.drawable.female;
            } else if (sex.equals("0")) {
                resId = R.drawable.headmale2;
            }
            ImageManager.from(_context).displayImage(headerImg, cus.picUrl, resId);
        }

        return convertView;
    }


}
