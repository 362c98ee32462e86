/*
 * Confirmation screen shown before recommending products to customers. onCreate reads customer ids
 * and bank-product, fund, trust and private-fund id lists from the intent. It resolves the ids to
 * cached MProduct, MFund and MTrustPEInfo objects, in that order, into productsList, then shows
 * recipient names and one row per product through MyListAdapter. On confirm, the picks either go
 * to ChatActivity or are sent directly. Direct sending posts a text message plus one message per
 * product id to every customer, and records each recommendation in CustomerCache and
 * MyProductCache. Trust and private-fund ids share trustIdList and are shown and sent as product
 * cards built by toProduct.
 */
package com.allemex.P.activity.customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.chat.UI.ChatActivity;
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class RecommendComfirmActivity extends BaseActivity {

	/**
	 * Set in onCreate and used by MyListAdapter to inflate rows.
	 */
	LayoutInflater inflater;

	LinearLayout cusListView;
	TextView cusCountTextView;
	TextView productCountTextView;
	EditText msgEditView;
	ListView productListView;

	/**
	 * Null when the intent lacks the extra. initCusListView replaces a null customer list with an
	 * empty one.
	 */
	ArrayList<String> customerIdList;
	ArrayList<String> bankProductIdList;
	ArrayList<String> fundIdList;
	/**
	 * Starts non-null, so the trust loops need no null check. It collects both trust and
	 * private-fund ids.
	 */
	ArrayList<String> trustIdList = new ArrayList<String>();
	/**
	 * Holds mixed element types. MyListAdapter picks the row layout for each element with
	 * instanceof.
	 */
	ArrayList<Object> productsList;
	
	/**
	 * True unless the intent has fromDetailPage set to true. It decides which path comfirmSend
	 * takes.
	 */
	boolean isToChatActivity = true;

	@Override
	protected void onActivityCreate() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_comfirm);

		inflater = LayoutInflater.from(this);

		initTopbar();

		cusListView = (LinearLayout) findViewById(R.id.ll_cus_list);

		cusCountTextView = (TextView) findViewById(R.id.tv_cus_count);

		msgEditView = (EditText) findViewById(R.id.et_msg);

		// Places the cursor after any text already in the field.
		msgEditView.setSelection(msgEditView.getText().toString().length());

		productCountTextView = (TextView) findViewById(R.id.tv_product_count);

		productListView = (ListView) findViewById(R.id.lv_product);
		
		// Tapping this view runs comfirmSend.
		findViewById(R.id.tv_disSelectView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						comfirmSend();
					}
				});

		productsList = new ArrayList<Object>();

		Intent intent = this.getIntent();

		if (intent != null) {
			isToChatActivity = !intent.getBooleanExtra("fromDetailPage", false);

			customerIdList = intent.getStringArrayListExtra("customerIds");
			bankProductIdList = intent.getStringArrayListExtra("bankProductIds");
			fundIdList = intent.getStringArrayListExtra("fundIds");
			// the lists send trust picks under trustIds and private-fund picks under privateIds
			for (String key : new String[] { "trustIds", "privateIds" }) {
				// When both keys are present, trust ids come before private-fund ids in the
				// combined list.
				if (intent.getStringArrayListExtra(key) != null)
					trustIdList.addAll(intent.getStringArrayListExtra(key));
			}

			// Ids not found in their cache are skipped, so the product count shown can be smaller
			// than the number of ids passed in.
			if (bankProductIdList != null && bankProductIdList.size() > 0) {
				for (String id : bankProductIdList) {
					MProduct m = ProductCache.getInstance().GetProduct(id);
					if (m != null) {
						productsList.add(m);
					}
				}
			}
			if (fundIdList != null && fundIdList.size() > 0) {
				for (String id : fundIdList) {
					MFund m = FundCache.getInstance().getFund(id);
					if (m != null) {
						productsList.add(m);
					}
				}
			}
			for (String id : trustIdList) {
				MTrustPEInfo m = TrustCache.getInstance().getTrust(id);
				if (m != null) {
					productsList.add(m);
				}
			}
		}
		initCusListView();
		initListView();

	}

	private void initTopbar() {
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecommendComfirmActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("确定发送");
	}

	private void initCusListView() {

		if (customerIdList == null)
			customerIdList = new ArrayList<String>();
		// The count uses every id, while names appear only for customers found in CustomerCache.
		// For example, 3 ids with one uncached show "3" but list 2 names.
		cusCountTextView.setText("您将发送消息给" + customerIdList.size() + "位客户");
		cusListView.removeAllViews();
		for (String cusId : customerIdList) {
			MCustomer cus = CustomerCache.getInstance().GetCustomerById(cusId);
			if (cus != null) {
				TextView cusTextView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so this is 10 px regardless of screen
				// density.
				params.leftMargin = 10;
				cusTextView.setLayoutParams(params);
				// Shows the remark name unless it is null or empty; otherwise shows the nickname.
				cusTextView
						.setText(cus.remarkName != null
								&& !cus.remarkName.isEmpty() ? cus.remarkName
								: cus.nickName);
				cusTextView.setTextColor(Color.parseColor("#565656"));
				cusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				cusListView.addView(cusTextView);
			}
		}
	}

	private void initListView() {
		// Counts resolved objects only, not the ids received.
		productCountTextView.setText("您将推荐以下产品(共" + productsList.size()
				+ "个)：");
		productListView.setAdapter(new MyListAdapter());
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return productsList.size();
		}

		@Override
		public Object getItem(int position) {
			return productsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder viewHolder = null;

			// Each row layout contains both a product panel and a fund panel. On first inflation
			// both are looked up once and stored in a holder through the view tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.recommend_comfirm_list_item, null);
				viewHolder = new ListItemHolder();
				ProductView productView = new ProductView();

				productView.view = convertView
						.findViewById(R.id.rl_product);

				productView.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_product_name);

				productView.bankLogoImg = (ImageView) convertView
						.findViewById(R.id.iv_bank_logo);

				productView.bankTextView = (TextView) convertView
						.findViewById(R.id.tv_bank_name);

				productView.colValueTextView2 = (TextView) convertView
						.findViewById(R.id.tv_col_value2);

				productView.colValueTextView3 = (TextView) convertView
						.findViewById(R.id.tv_col_value3);

				productView.colValueTextView4 = (TextView) convertView
						.findViewById(R.id.tv_col_value4);

				FundView fundView = new FundView();

				fundView.view = convertView.findViewById(R.id.rl_fund);

				fundView.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_fund_name);

				fundView.colValueTextView1 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_value1);

				fundView.colValueTextView2 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_value2);

				fundView.colValueTextView3 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_value3);

				fundView.colValueTextView4 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_value4);

				fundView.colNameTextView1 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_name1);

				fundView.colNameTextView2 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_name2);

				fundView.colNameTextView3 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_name3);

				fundView.colNameTextView4 = (TextView) convertView
						.findViewById(R.id.tv_fund_col_name4);

				viewHolder.productView = productView;
				viewHolder.fundView = fundView;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListItemHolder) convertView.getTag();
			}

			Object data = getItem(position);
			// Exactly one panel is made visible per row, so a recycled view never shows both.
			if (data instanceof MProduct) {
				MProduct product = (MProduct) data;
				initProductViewData(viewHolder.productView, product);
				viewHolder.productView.setVisiable(true);
				viewHolder.fundView.setVisiable(false);
			} else if (data instanceof MFund) {
				MFund fund = (MFund) data;
				initFundViewData(viewHolder.fundView, fund);
				viewHolder.productView.setVisiable(false);
				viewHolder.fundView.setVisiable(true);
			} else if (data instanceof MTrustPEInfo) {
				// The trust is converted to a product card each time the row is bound.
				initProductViewData(viewHolder.productView, toProduct((MTrustPEInfo) data));
				viewHolder.productView.setVisiable(true);
				viewHolder.fundView.setVisiable(false);
			}
			return convertView;
		}
	}

	static class ListItemHolder {
		ProductView productView;
		FundView fundView;
	}

	static class FundView {
		public View view;
		public TextView nameTextView;
		public TextView colValueTextView1;
		public TextView colValueTextView2;
		public TextView colValueTextView3;
		public TextView colValueTextView4;
		public TextView colNameTextView1;
		public TextView colNameTextView2;
		public TextView colNameTextView3;
		public TextView colNameTextView4;

		/**
		 * GONE rather than INVISIBLE, so the hidden panel takes no space in the row.
		 */
		public void setVisiable(boolean isVisiable) {
			view.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	static class ProductView {
		public View view;
		public TextView nameTextView;
		public ImageView bankLogoImg;
		public TextView bankTextView;
		public TextView colValueTextView2;
		public TextView colValueTextView3;
		public TextView colValueTextView4;

		public void setVisiable(boolean isVisiable) {
			view.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	public void comfirmSend() {

		String textMsg = msgEditView.getText().toString();

		if (isToChatActivity) {

			// finish only schedules the close, so startActivity below still runs from this
			// activity.
			finish();
			
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("newIntentAction", "recommend");
			// With SINGLE_TOP, an existing ChatActivity at the top of the stack receives this
			// intent in onNewIntent instead of a new instance being created. The customer list is
			// not passed along.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			intent.putStringArrayListExtra("bankProductIds", bankProductIdList);
			intent.putStringArrayListExtra("fundIds", fundIdList);
			// Sent under the single trustIds key, though it holds both trust and private-fund ids.
			intent.putStringArrayListExtra("trustIds", trustIdList);
			
			intent.putExtra("words", textMsg);
			startActivity(intent);
		} else {

			// For each customer the order is text, then bank products, funds and trusts. For
			// example, 2 customers with 1 product, 1 fund and empty text produce 4 product
			// messages and no text messages.
			if (customerIdList != null && customerIdList.size() > 0) {

				for (String customerId : customerIdList) {
					sendTextMessage(customerId, textMsg);
					
					if (bankProductIdList != null && bankProductIdList.size() > 0) {
						for (String productCode : bankProductIdList) {
							sendProductMessage(customerId, productCode, true);
						}
					}
					if (fundIdList != null && fundIdList.size() > 0) {
						for (String fundCode : fundIdList) {
							sendProductMessage(customerId, fundCode, false);
						}
					}
					// Trust ids go through the product path, which falls back to TrustCache when
					// ProductCache has no entry.
					for (String trustCode : trustIdList) {
						sendProductMessage(customerId, trustCode, true);
					}
				}
				
				// Shown once, after every customer's messages have been handed to sendMsg.
				Toast.makeText(this, "发送成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "您没有选择客户哦！", Toast.LENGTH_SHORT).show();
			}
			// Runs in both branches, so the screen closes even when no customer was chosen.
			finish();
		}
	}

	/** 发送文字消息 **/
	private void sendTextMessage(String customerId, String message) {
		// Empty text sends nothing, but whitespace-only text is still sent.
		if (message.length() > 0) {
			ChatMessage msg = new ChatMessage();
			// Newlines are removed without a replacement, so "a\nb" becomes "ab".
			msg.content = message.replace("\n", "");
			msg.MessageId = UUID.randomUUID().toString();
			msg.mediaType = 1;
			msg.receiverId = customerId;
			msg.senderId = LoginUserCache.getInstance().userInfo.uid;
			msg.status = 0;

			msg.time = new Date().getTime();

			BusinessHelper.getInstance().sendMsg(this, "", msg, null);
		}
	}

	/** 发送产品消息 **/
	private void sendProductMessage(String customerId, String code,
			boolean isProduct) {
		// A null code sends nothing and records nothing.
		if (code != null) {
			ChatMessage msg = new ChatMessage();

			boolean isTrust = false;
			if (isProduct) {
				// A code found in neither ProductCache nor TrustCache sends nothing.
				MProduct product = ProductCache.getInstance().GetProduct(code);
				if (product == null) {
					// a trust or private fund goes as a product card built from its own fields
					MTrustPEInfo trust = TrustCache.getInstance().getTrust(code);
					if (trust == null)
						return;
					product = toProduct(trust);
					isTrust = true;
				}
				// Fields are joined by "@", with a literal "0" in second place. A trust has an
				// empty pdtCode, which gives "@@" between orgName and pdtName. Null fields appear
				// as the text "null" because of string concatenation.
				msg.content = code + "@" + "0" + "@" + product.orgCode + "@"
						+ product.orgName + "@" + product.pdtCode
						+ "@" + product.pdtName + "@"
						+ product.expectAmount + "@" + product.managePeriod
						+ "@" + product.managePeriodUnit + "@"
						+ product.delegateAmount;
			} else {
				// A fund message carries only the code and "0"; its details are not included.
				msg.content = code + "@" + "0";
			}

			msg.MessageId = UUID.randomUUID().toString();
			// Products and trusts use media type 4, funds use 6.
			msg.mediaType = isProduct ? 4 : 6;
			
			msg.receiverId = customerId;
			msg.senderId = LoginUserCache.getInstance().userInfo.uid;
			msg.status = 0;
			msg.time = new Date().getTime();

			// Recommendations are recorded with type "1" for products (trusts included) and "2"
			// for funds.
			CustomerCache.getInstance().SaveRecommandCustomer(new String[]{ customerId }, 
					new String[]{ code }, isProduct ? "1" : "2");
				
			if(isProduct){
				// Trust codes go to the trust list, not the product list, even though they were
				// sent as product cards.
				if (isTrust)
					MyProductCache.getInstance().AddMyTrustArray(new String[]{ code });
				else
					MyProductCache.getInstance().AddMyProductArray(new String[]{ code });
			}else{					
				MyProductCache.getInstance().AddMyFundArray(new String[]{ code });
			}
			
			BusinessHelper.getInstance().sendMsg(this, "", msg, null);
		}
	}

	/** A trust or private fund in the fields of a product card: company, name, expected return, term, minimum. */
	private static MProduct toProduct(MTrustPEInfo trust) {
		// pdtCode is left empty so that initProductViewData shows the name without a bracketed
		// code prefix.
		MProduct product = new MProduct();
		product.code = trust.InnerCode;
		product.orgCode = trust.OrgCode;
		product.orgName = trust.BankName;
		product.pdtCode = "";
		product.pdtName = trust.TrustName;
		product.expectAmount = trust.ExpectAmountMin;
		product.managePeriod = trust.TrustPeri;
		product.managePeriodUnit = trust.TrustPeriUnit;
		product.delegateAmount = trust.MinCap;
		return product;
	}

	private void initProductViewData(final ProductView productView,
			final MProduct product) {

		String productName; // 产品名称
		// The bracketed code prefix is added only when pdtCode is non-null, not the text "null",
		// and not blank. For example, pdtCode "A1" with pdtName "X" shows "(A1)X".
		if (product.pdtCode != null && !product.pdtCode.equals("null")
				&& !product.pdtCode.isEmpty()
				&& product.pdtCode.trim().length() >= 1) {
			productName = ("(" + product.pdtCode.toString() + ")" + product.pdtName);
		} else {
			productName = (product.pdtName);
		}
		productView.nameTextView.setText(productName);

		productView.bankTextView.setText(ModelHelper
				.GetModelData(product.orgName));
		productView.colValueTextView2.setText(ModelHelper
				.GetModelPercentData(product.expectAmount));
		productView.colValueTextView3.setText(ModelHelper
				.GetModelDeadlineData(product.managePeriod,
						product.managePeriodUnit));
		// Shown as stored, with no formatting helper.
		productView.colValueTextView4.setText(product.delegateAmount);

		// 加载机构icon
		Bitmap image = LoginUserCache.getInstance().GetBankIcon(
				this, product.orgCode);

		// A missing icon falls back to the default bank logo.
		if (image == null) {
			productView.bankLogoImg
					.setImageResource(R.drawable.defaultbanklogo);
		} else {
			productView.bankLogoImg.setImageBitmap(image);
		}
	}

	private void initFundViewData(FundView fundView, MFund fund) {

		// The "null" starting value is replaced in the only branch that reads it.
		String productName = "null";
		if (fund.code != null && !fund.code.equals("null")
				&& !fund.code.isEmpty() && fund.code.trim().length() >= 1) {
			// Funds of type "7" show the plain name even when a code is present.
			if (fund.fundType.equals("7")) {
				fundView.nameTextView.setText(ModelHelper
						.GetModelData(fund.fundName)); // 基金名称
			} else {
				productName = ("(" + fund.code.toString() + ")" + fund.fundName);
				fundView.nameTextView.setText(productName); // 基金名称
			}
		} else {
			fundView.nameTextView
					.setText(ModelHelper.GetModelData(fund.fundName)); // 基金名称
		}

		// Net worth is shown to four decimals, so "1.23456" becomes "1.2346". Type 3 always shows
		// 1.0000.
		if (fund.netWorth != null && !fund.netWorth.equals("")) {
			float networth = Float.parseFloat(fund.netWorth);

			if (Integer.parseInt(fund.fundType) == 3) {
				networth = 1;
			}
			DecimalFormat decFormat = new DecimalFormat("#0.0000");
			fundView.colValueTextView1.setText(decFormat.format(networth)); // 单位净值
		} else {
			fundView.colValueTextView1.setText("--");
		}

		// Types 3 and 7 use the second label set. For them the first column is overwritten with
		// the percent-formatted accumulatedNetValue, replacing the unit value written above.
		if ((!fund.fundType.equals("3")) && (!fund.fundType.equals("7"))) {
			fundView.colValueTextView2.setText(ModelHelper
					.GetModelPercentData(fund.oneMonthYield)); // 近1月
			fundView.colValueTextView3.setText(ModelHelper
					.GetModelPercentData(fund.threeMonthYield)); // 近3月
			fundView.colValueTextView4.setText(ModelHelper
					.GetModelPercentData(fund.sixMonthYield)); // 近6月

			fundView.colNameTextView1.setText("单位净值");
			fundView.colNameTextView2.setText("近1月");
			fundView.colNameTextView3.setText("近3月");
			fundView.colNameTextView4.setText("近6月");

		} else {
			fundView.colValueTextView1.setText(ModelHelper
					.GetModelPercentData(fund.accumulatedNetValue)); // 累计净值
			fundView.colValueTextView2.setText(ModelHelper
					.GetModelPercentData(fund.oneMonthYield));
			fundView.colValueTextView3.setText(ModelHelper
					.GetModelPercentData(fund.threeMonthYield));
			fundView.colValueTextView4.setText(ModelHelper
					.GetModelPercentData(fund.sixMonthYield));

			fundView.colNameTextView1.setText("七日年化");
			fundView.colNameTextView2.setText("近1月");
			fundView.colNameTextView3.setText("近3月");
			fundView.colNameTextView4.setText("近6月");

		}
	}

}
