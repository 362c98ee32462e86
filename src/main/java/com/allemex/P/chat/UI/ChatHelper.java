/*
 * Shows a confirmation card for sending a product or a fund into a chat. Each constructor records
 * the parent view and one model. openView inflates the matching layout into that parent once,
 * fills it from the model and listens to its two buttons. Either button closes the keyboard and
 * removes the card; confirm also hands the model and the message text to the ButtonClickListener.
 * A helper built from an MUser shows nothing in openView.
 */
package com.allemex.P.chat.UI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.utils.KeyboardHelper;
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;

public class ChatHelper implements View.OnClickListener {
	
	/**
	 * Each constructor sets this to whether its model argument was non-null.
	 */
	private boolean isInvalid = false;
	/**
	 * The card is inflated into this container and later removed from it; its context also
	 * supplies layoutInflater.
	 */
	private ViewGroup parentView;
	/**
	 * The holder stays null until the first openView, and a non-null holder means the card's views
	 * were already looked up.
	 */
	private ProductViewWillSend productView;
	private FundViewWillSend fundView;
	private LayoutInflater layoutInflater;
	private MProduct product;
	private MFund fund;
	private MUser userinfo;
	private ButtonClickListener buttonlistener;
	
	/**
	 * Each constructor sets one model and leaves the others null, which decides the branch that
	 * openView and onClick take.
	 */
	public ChatHelper(ViewGroup view, MFund fund) {
		parentView = view;
		layoutInflater = LayoutInflater.from(parentView.getContext());
		this.fund = fund;
		this.isInvalid  = this.fund != null;
		this.product = null;
	}
	
	public ChatHelper(ViewGroup view, MProduct pdt) {
		parentView = view;
		layoutInflater = LayoutInflater.from(parentView.getContext());
		this.product = pdt;
		this.isInvalid  = this.product != null;
		this.fund = null;
	}

	public ChatHelper(ViewGroup view, MUser user) {
		parentView = view;
		layoutInflater = LayoutInflater.from(parentView.getContext());
		this.userinfo = user;
		this.isInvalid  = this.userinfo != null;
		this.product = null;
		this.fund = null;
	}
	
	public boolean isInvalid() {
		return this.isInvalid;
	}
	
	/**
	 * The product branch wins when a product is set. Views are built only while the holder is
	 * null, so a repeat call only swaps the listener, even after closeView has removed the card.
	 */
	public void openView(ButtonClickListener l) {
		this.buttonlistener = l;
		if (product != null) {
			if(null == productView) {
				productView = new ProductViewWillSend();
				// With a non-null root, inflate attaches the layout to parentView and returns
				// parentView, so the lookups below search the whole parent.
				View productLayout = layoutInflater.inflate(R.layout.chat_product_to_send, parentView);
				productView.viewContainer = productLayout.findViewById(R.id.rl_container);
				productView.viewMask = productLayout.findViewById(R.id.view_mask);
				// The cast needs the container's layout params to be RelativeLayout.LayoutParams,
				// or it throws ClassCastException; the rule centres the card.
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) productView.viewContainer.getLayoutParams();
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
				productView.nameTextView = (TextView) productLayout.findViewById(R.id.tv_product_name);
				productView.bankLogoImg = (ImageView) productLayout.findViewById(R.id.iv_bank_logo);
				productView.bankTextView = (TextView) productLayout.findViewById(R.id.tv_bank_name);
				productView.colValueTextView2 = (TextView) productLayout.findViewById(R.id.tv_col_value2);
				productView.colValueTextView3 = (TextView) productLayout.findViewById(R.id.tv_col_value3);
				productView.colValueTextView4 = (TextView) productLayout.findViewById(R.id.tv_col_value4);
				productView.textMsgEt = (EditText)productLayout.findViewById(R.id.et_message);
				productView.cancelBtn = (Button) productLayout.findViewById(R.id.btn_cancel);
				productView.comfirmBtn = (Button) productLayout.findViewById(R.id.btn_comfirm);
				initProductViewData(product);
				productView.cancelBtn.setOnClickListener(this);
				productView.comfirmBtn.setOnClickListener(this);
				// The message field takes focus and is then hidden, so confirm passes whatever
				// text it already holds.
				productView.textMsgEt.requestFocus();
				productView.textMsgEt.setVisibility(View.GONE);
			}
		} else if (fund != null) {
			if(this.fundView == null) {
				this.fundView = new FundViewWillSend();
				View fundLayout = this.layoutInflater.inflate(R.layout.chat_fund_to_send, parentView);
				this.fundView.viewContainer = fundLayout.findViewById(R.id.rl_container);
				this.fundView.viewMask = fundLayout.findViewById(R.id.view_mask);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) fundView.viewContainer.getLayoutParams();
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
				fundView.nameTextView = (TextView) fundLayout.findViewById(R.id.tv_product_name);
				fundView.colValueTextView1 = (TextView) fundLayout.findViewById(R.id.tv_col_value1);
				fundView.colValueTextView2 = (TextView) fundLayout.findViewById(R.id.tv_col_value2);
				fundView.colValueTextView3 = (TextView) fundLayout.findViewById(R.id.tv_col_value3);
				fundView.colValueTextView4 = (TextView) fundLayout.findViewById(R.id.tv_col_value4);
				fundView.colNameTextView1 = (TextView) fundLayout.findViewById(R.id.tv_col_name1);
				fundView.colNameTextView2 = (TextView) fundLayout.findViewById(R.id.tv_col_name2);
				fundView.colNameTextView3 = (TextView) fundLayout.findViewById(R.id.tv_col_name3);
				fundView.colNameTextView4 = (TextView) fundLayout.findViewById(R.id.tv_col_name4);
				fundView.textMsgEt = (EditText)fundLayout.findViewById(R.id.et_message);
				fundView.cancelBtn = (Button) fundLayout.findViewById(R.id.btn_cancel);
				fundView.comfirmBtn = (Button) fundLayout.findViewById(R.id.btn_comfirm);
				initFundViewData(fund);
				fundView.cancelBtn.setOnClickListener(this);
				fundView.comfirmBtn.setOnClickListener(this);
				fundView.textMsgEt.requestFocus();
				fundView.textMsgEt.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The code is shown in parentheses before the name only when it is non-null, not the literal
	 * "null" and not blank after trimming, so code "A01" with name "Gold" gives "(A01)Gold". This
	 * method does not set the bank logo, and the fourth column shows delegateAmount as it stands.
	 */
	private void initProductViewData(MProduct product) {
		String fullProName ;
		if (product.pdtCode != null && !product.pdtCode.equals("null") && !product.pdtCode.isEmpty() && product.pdtCode.trim().length() >= 1) {
			fullProName = "(" + product.pdtCode + ")" + product.pdtName;
		} else {
			fullProName = product.pdtName;
		}
		productView.nameTextView.setText(fullProName);
		productView.bankTextView.setText(ModelHelper.GetModelData(product.orgName));
		productView.colValueTextView2.setText(ModelHelper.GetModelPercentData(product.expectAmount));
		productView.colValueTextView3.setText(ModelHelper.GetModelDeadlineData(product.managePeriod,
				product.managePeriodUnit));
		productView.colValueTextView4.setText(product.delegateAmount);
	}
	
	/**
	 * fund.fundType must be non-null because it is compared with equals. When netWorth is
	 * non-empty, netWorth must parse as a float and fundType as an int, or NumberFormatException
	 * is thrown.
	 */
	private void initFundViewData(MFund fund) {
		String fullFundName ;
		if (fund.code != null && !fund.code.equals("null") && !fund.code.isEmpty() && fund.code.trim().length() >= 1) {
			// Type "7" drops the code prefix even when a code is present.
			if(fund.fundType.equals("7"))
				fullFundName = ModelHelper.GetModelData(fund.fundName);
			else
				fullFundName = "(" + fund.code + ")" + fund.fundName;
		} else {
			fullFundName = ModelHelper.GetModelData(fund.fundName);
		}
		fundView.nameTextView.setText(fullFundName);
		if(null != fund.netWorth && !fund.netWorth.equals("")) {
			float networth = Float.parseFloat(fund.netWorth);
			if(Integer.parseInt(fund.fundType) == 3)
				networth = 1;
			// Four decimals with at least one integer digit, so netWorth "0.5" shows "0.5000" and
			// type 3 shows "1.0000".
			DecimalFormat decFormat = new DecimalFormat("#0.0000");  
			fundView.colValueTextView1.setText(decFormat.format(networth));
		} else {
			fundView.colValueTextView1.setText("--");
		}
				
		// Types "3" and "7" overwrite the first value set above with accumulatedNetValue as a
		// percent and label it seven-day annualized; other types keep the unit net value. In both
		// cases columns 2 to 4 show the 1, 3 and 6 month yields.
		if(fund.fundType.equals("3") || fund.fundType.equals("7")) {
			fundView.colValueTextView1.setText(ModelHelper.GetModelPercentData(fund.accumulatedNetValue));
			fundView.colValueTextView2.setText(ModelHelper.GetModelPercentData(fund.oneMonthYield));
			fundView.colValueTextView3.setText(ModelHelper.GetModelPercentData(fund.threeMonthYield));
			fundView.colValueTextView4.setText(ModelHelper.GetModelPercentData(fund.sixMonthYield));
			fundView.colNameTextView1.setText("七日年化");
			fundView.colNameTextView2.setText("近1月");
			fundView.colNameTextView3.setText("近3月");
			fundView.colNameTextView4.setText("近6月");
		} else {
			fundView.colValueTextView2.setText(ModelHelper.GetModelPercentData(fund.oneMonthYield));
			fundView.colValueTextView3.setText(ModelHelper.GetModelPercentData(fund.threeMonthYield));
			fundView.colValueTextView4.setText(ModelHelper.GetModelPercentData(fund.sixMonthYield));
			fundView.colNameTextView1.setText("单位净值");
			fundView.colNameTextView2.setText("近1月");
			fundView.colNameTextView3.setText("近3月");
			fundView.colNameTextView4.setText("近6月");
		}
	}

	/**
	 * Removes the container and mask of whichever card exists. The holders stay set, so a later
	 * openView does not inflate again.
	 */
	private void closeView() {
		if (productView != null) {
			parentView.removeView(productView.viewContainer);
			parentView.removeView(productView.viewMask);
		}
		if(fundView != null) {
			parentView.removeView(fundView.viewContainer);
			parentView.removeView(fundView.viewMask);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			KeyboardHelper.closeKeyboard(parentView);
			closeView();
		} else if (v.getId() == R.id.btn_comfirm) {
			KeyboardHelper.closeKeyboard(parentView);
			closeView();
			String textMsg = null;
			// The text comes from the holder's EditText, which is still referenced after
			// closeView. A product takes precedence over a fund, and with no listener the card
			// simply closes.
			if(buttonlistener != null && product != null) {
				textMsg = productView.textMsgEt.getText().toString();
				buttonlistener.onProductWillSend(this.product, textMsg);
			} else if(buttonlistener != null && fund != null){
				textMsg = fundView.textMsgEt.getText().toString();
				buttonlistener.onFundWillSend(this.fund, textMsg);
			}
		}
	}

	/**
	 * Receives the model the user confirmed together with the message text.
	 */
	public interface ButtonClickListener {
		void onProductWillSend(MProduct product, String TextMsg);
		void onFundWillSend(MFund fund, String TextMsg);
		void onCardWillSend(MUser userinfo, String TextMsg);
	}

	static class ProductViewWillSend {
		public View viewContainer;
		public View viewMask;
		public TextView nameTextView;
		public ImageView bankLogoImg;
		public TextView bankTextView;
		public TextView colValueTextView2;
		public TextView colValueTextView3;
		public TextView colValueTextView4;
		public EditText textMsgEt;
		public Button cancelBtn;
		public Button comfirmBtn;
	}
	
	/**
	 * Its name views carry column labels that change with the fund type.
	 */
	static class FundViewWillSend {
		public View viewContainer;
		public View viewMask;
		public TextView nameTextView;
		public TextView colValueTextView1;
		public TextView colValueTextView2;
		public TextView colValueTextView3;
		public TextView colValueTextView4;
		public TextView colNameTextView1;
		public TextView colNameTextView2;
		public TextView colNameTextView3;
		public TextView colNameTextView4;
		public EditText textMsgEt;
		public Button cancelBtn;
		public Button comfirmBtn;
	}
}
