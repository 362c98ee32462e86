/*
 * Feeds an Android list that shows one of four saved-item collections at a time: bank products,
 * funds, private entries and trust entries, chosen by the public fundIndex field. getCount,
 * getItem and getView all branch on fundIndex, and getView hands each row to a per-type builder
 * that binds one model to a row layout through a holder object set as the view's tag. Every row
 * reads interest and recommendation counts from singleton caches and opens
 * RecommandCustomerActivity when its bottom bar is tapped. The public flags isShow, isRecommend
 * and isRemoveState and the selected-item lists are read on each bind, so callers change them and
 * then refresh the list; setSortIndex marks the sorted column so rows restyle their value columns.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.activity.collects.RecommandCustomerActivity;
import com.allemex.P.activity.product.ProductListViewHelper;
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The four data lists are alternative sources; only the one chosen by fundIndex is read at any
 * moment, and the matching selected list decides the check icon of each row.
 */
public class CollectsListViewAdapter extends BaseAdapter {
	private static final int BgColor_Odd = Color.parseColor("#F6F6F6");
	private static final int BgColor_Even = Color.parseColor("#FFFFFF");
	private Context _context;
	private LayoutInflater mInflater;

	private ArrayList<MProduct> productArray;
	private ArrayList<MFund> fundArray;
	private ArrayList<MTrustPEInfo> privateArray;
	private ArrayList<MTrustPEInfo> trustArray;

	/**
	 * Picks the dataset: 0 products, 1 funds, 2 private entries, 3 trust entries.
	 */
	public int fundIndex;

	/**
	 * When true, private rows hide their select icon; trust rows hide it only while isRemoveState
	 * is false.
	 */
	public boolean isRecommend = false;

	/**
	 * -1 means no column is marked as sorted; the value is passed unchanged to ListViewCellHelper
	 * when rows are restyled.
	 */
	private int sortIndex = -1;

	/**
	 * Set by setSortIndex when the sort column changes; while true, every bound row has its value
	 * columns restyled for sortIndex.
	 */
	private boolean needAni = false;

	/**
	 * Shows or hides the select icon in every row type, subject to isRecommend for private and
	 * trust rows.
	 */
	public boolean isShow = false;

	/**
	 * Only read by trust rows, where it keeps the select icon available even in recommend mode.
	 */
	public boolean isRemoveState = false;
	
	private boolean IsFilter;

	/**
	 * Setting the same index again does nothing, so repeated calls do not trigger restyling; a new
	 * index, such as moving from -1 to 2, sets needAni.
	 */
	public void setSortIndex(int index) {
		if(sortIndex != index) {
			sortIndex = index;
			needAni = true;
		}
	}

	/**
	 * Rows whose model is in these lists show the selected icon; membership goes through
	 * List.contains and so through the model classes' equals. The product and fund lists may be
	 * null, but the private and trust lists must be non-null whenever their rows are bound outside
	 * recommend mode for an entry not already held.
	 */
	public ArrayList<MProduct> selectedProductArray;

	public ArrayList<MFund> selectedFundArray;

	public ArrayList<MTrustPEInfo> selectedPrivateArray;

	public ArrayList<MTrustPEInfo> selectedTrustArray;

	/**
	 * Keeps the caller's list references as given, so changes the caller makes to them show up
	 * after the list is told to redraw.
	 */
	public CollectsListViewAdapter(Context context,
			ArrayList<MFund> fundList, ArrayList<MProduct> productList,
			ArrayList<MTrustPEInfo> privateList,
			ArrayList<MTrustPEInfo> trustList,
			ArrayList<MFund> selectFundList,
			ArrayList<MProduct> selectProductList,
			ArrayList<MTrustPEInfo> selectPrateList,
			ArrayList<MTrustPEInfo> selectTrustList) {
		this._context = context;
		this.fundArray = fundList;
		this.productArray = productList;
		this.privateArray = privateList;
		this.trustArray = trustList;

		this.selectedProductArray = selectProductList;
		this.selectedFundArray = selectFundList;
		this.selectedPrivateArray = selectPrateList;
		this.selectedTrustArray = selectTrustList;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Size of the list chosen by fundIndex; after changing fundIndex the caller must call
		// notifyDataSetChanged so the ListView asks for the count again.
		return fundIndex == 0 ? productArray.size() : fundIndex == 1 ? fundArray.size()
				: fundIndex == 2 ? privateArray.size() : trustArray.size();
	}


	@Override
	public Object getItem(int position) {
		return fundIndex == 0 ? productArray.get(position) : fundIndex == 1 ? fundArray
				.get(position) : fundIndex == 2 ? privateArray.get(position)
				: trustArray.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Each branch may return a different view than convertView; the product and fund builders
		// check the recycled row's tag type, while the private and trust builders always inflate
		// anew.
		if (fundIndex == 0) {
			convertView = getProductView(position, convertView);
		} else if (fundIndex == 1) {
			convertView = getFundView(position, convertView);
		} else if (fundIndex == 2) {
			convertView = getPrivateView(position, convertView);
		} else if (fundIndex == 3) {
			convertView = getTrustView(position, convertView);
		}

		return convertView;
	}
	/**
	 * 获取理财产品ListVIew
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getProductView(int position, View convertView) {
		// The holder is reused only when the recycled view carries a ProductModel tag; a row left
		// over from another dataset, such as a FundModel row after switching tabs, fails the
		// instanceof test and forces a new inflate.
		final MProduct pdt = productArray.get(position);
		ProductModel model = null;
		if (convertView != null
				&& (convertView.getTag() instanceof ProductModel)) {
			model = (ProductModel) convertView.getTag();
		}
		// needInflate lets a caller mark a holder as unusable, so the next bind builds a fresh row
		// instead of reusing it.
		if (convertView == null || model == null || model.needInflate) {
			model = new ProductModel();
			model.needInflate = false;
			convertView = mInflater.inflate(R.layout.collect_item_product, null);
			model.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_select);
			model.bankName = (TextView) convertView
					.findViewById(R.id.tv_bank_name);
			model.bankIcon = (ImageView) convertView
					.findViewById(R.id.iv_bank_logo);
			model.productName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			model.expectAmount = (TextView) convertView
					.findViewById(R.id.tv_profit);
			model.managePeriod = (TextView) convertView
					.findViewById(R.id.tv_investday);
			model.hot = (TextView) convertView.findViewById(R.id.tv_sale_hot);
			model.saleImage = (ImageView) convertView
					.findViewById(R.id.iv_sale_hot);
			model.ivSaleState = (ImageView) convertView
					.findViewById(R.id.ivSaleState);
			model.tvInterestCount1 = (TextView) convertView
					.findViewById(R.id.tv_interestCount1);
			model.tvInterestCount2 = (TextView) convertView
					.findViewById(R.id.tv_interestCount2);
			model.bottomLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_bottom);
			convertView.setTag(model);
		} else {
			// Reached only when the tag is a ProductModel without needInflate, so this cast
			// re-reads the same holder found above.
			model = (ProductModel) convertView.getTag();
		}
		//显示意向和推荐人数
		int interestCount = InterestCache.getInstance().GetInterestByProductId(
				pdt.code, "1");
		// Both counts are looked up with type "1" for bank products; the fund builder uses "2" for
		// the same caches and for the pdtType extra.
		int recommandCount = CustomerCache.getInstance()
				.GetRecommandCustomerNo(pdt.code, "1");
		model.tvInterestCount2.setText(String.valueOf(interestCount) + "人");
		model.tvInterestCount1.setText(String.valueOf(recommandCount) + "人");
		// A new listener is attached on every bind because a recycled row must open the customer
		// list for the product it now shows, captured through the final pdt.
		model.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						RecommandCustomerActivity.class);
				intent.putExtra("pdtCode", pdt.code);
				intent.putExtra("pdtType", "1");
				_context.startActivity(intent);
			}
		});
		model.bankName.setText(ModelHelper.GetModelData(pdt.orgName));
		// Falls back to the bundled default logo when the cache returns no bitmap for this
		// organisation code.
		Bitmap image = LoginUserCache.getInstance().GetBankIcon(_context, pdt.orgCode);
		if (image == null) {
			model.bankIcon.setImageResource(R.drawable.defaultbanklogo);
		} else {
			model.bankIcon.setImageBitmap(image);
		}
		// Prefixes the code in parentheses only when it holds real text: pdtCode "A12" with name
		// "Plan" gives "(A12)Plan", while null, the literal string "null" or blank text leaves
		// just the name.
		String name = ((pdt.pdtCode == null) || (pdt.pdtCode.equals("null"))
				|| (pdt.pdtCode.isEmpty()) || (pdt.pdtCode.trim().length() < 1)) ? pdt.pdtName
				: "(" + pdt.pdtCode + ")" + pdt.pdtName;
		model.productName.setText(name);
		model.expectAmount.setText(ModelHelper
				.GetModelPercentData(pdt.expectAmount));
		model.managePeriod.setText(ModelHelper.GetModelDeadlineData(
				pdt.managePeriod, pdt.managePeriodUnit));
		// Maps hotState to a level: "2" is 高, "1" is 中, and null or any other value, such as "0"
		// or "3", gives 低.
		String hotString = "低";
		if (pdt.hotState == null) {
			hotString = "低";
		} else if (pdt.hotState.equals("2")) {
			hotString = "高";
		} else if (pdt.hotState.equals("1")) {
			hotString = "中";
		} else {
			hotString = "低";
		}
		model.hot.setText(hotString);
		ProductListViewHelper.setHotImage(_context, pdt.hotStateValue,
				model.saleImage);
		// The icon image is changed only when selectedProductArray exists; with a null list, a
		// recycled row keeps whichever icon it showed before.
		model.ivSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (selectedProductArray != null) {
			if (selectedProductArray.contains(pdt)) {
				model.ivSelect.setImageResource(R.drawable.selectedcell);
			} else {
				model.ivSelect.setImageResource(R.drawable.unselectcell);
			}
		}
		// 设置在售状态
		String state = pdt.GetProductState();
		// Rows that are on sale show no badge; any other state shows the badge, and a state
		// outside the four listed keeps whatever image the recycled badge already had.
		if (state.equals("在售")) {
			model.ivSaleState.setVisibility(View.GONE);
		} else {
			model.ivSaleState.setVisibility(View.VISIBLE);
			if (state.equals("预售")) {
				model.ivSaleState.setImageResource(R.drawable.forsell);
			} else if (state.equals("停售")) {
				model.ivSaleState.setImageResource(R.drawable.trianglestopselling);
			} else if (state.equals("过期")) {
				model.ivSaleState.setImageResource(R.drawable.triangelonsale);
			} else if (state.equals("售馨")) {
				model.ivSaleState.setImageResource(R.drawable.triangelsoldout);
			}
		}

		// Restyles the three value columns; ListViewCellHelper receives sortIndex and decides the
		// styling from it.
		if (needAni) {
			ListViewCellHelper.setProductCellStyle(model.expectAmount,
					model.managePeriod, model.hot, sortIndex);
		}

		return convertView;

	}
	
	/**
	 * 获取基金ListVIew
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getFundView(int position, View convertView) {
		final MFund fund = fundArray.get(position);
		FundModel model = null;
		// Same holder reuse rule as product rows, keyed on a FundModel tag.
		if (convertView != null && (convertView.getTag() instanceof FundModel)) {
			model = (FundModel) convertView.getTag();
		}

		if (convertView == null || model == null || model.needInflate) {
			model = new FundModel();
			model.needInflate = false;
			convertView = mInflater.inflate(R.layout.collect_item_fund, null);
			model.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_select);
			model.yieldForTenThs = (TextView) convertView
					.findViewById(R.id.tv_col1);
			model.yieldForOneMonth = (TextView) convertView
					.findViewById(R.id.tv_col2);
			model.yieldForThreeMonth = (TextView) convertView
					.findViewById(R.id.tv_col3);
			model.yieldForSixMonth = (TextView) convertView
					.findViewById(R.id.tv_col4);
			model.fundName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			model.tvInterestCount1 = (TextView) convertView
					.findViewById(R.id.tv_interestCount1);
			model.tvInterestCount2 = (TextView) convertView
					.findViewById(R.id.tv_interestCount2);
			model.bottomLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_bottom);
			convertView.setTag(model);
		} else {
			model = (FundModel) convertView.getTag();
		}

		int interestCount = InterestCache.getInstance()
				.GetInterestByProductId(fund.code, "2");
		int recommandCount = CustomerCache.getInstance()
				.GetRecommandCustomerNo(fund.code, "2");
		model.tvInterestCount2.setText(String.valueOf(interestCount) + "人");
		model.tvInterestCount1.setText(String.valueOf(recommandCount) + "人");
		model.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						RecommandCustomerActivity.class);
				intent.putExtra("pdtCode", fund.code);
				intent.putExtra("pdtType", "2");
				_context.startActivity(intent);
			}
		});
		// A blank, null or "null" code shows the plain name; otherwise the code is prefixed,
		// unless fundType is "7", where the name is shown alone even though a code exists.
		if ((fund.code == null) || (fund.code.equals("null"))
				|| (fund.code.isEmpty()) || (fund.code.trim().length() < 1)) {
			model.fundName.setText(ModelHelper.GetModelData(fund.fundName));
		} else {
			if(fund.fundType.equals("7")){
				model.fundName.setText(ModelHelper.GetModelData(fund.fundName));
			}else{
				String name = "(" + fund.code + ")" + fund.fundName;
				model.fundName.setText(name);
			}
		}
		// Net worth is parsed and printed with four decimals: "1.2" becomes "1.2000" and ".5"
		// becomes "0.5000"; a null or empty value shows "--".
		if (fund.netWorth == null || fund.netWorth.equals("")) {
			model.yieldForTenThs.setText("--");
		} else {
            float networth = Float.parseFloat(fund.netWorth);
            // With IsFilter on, type 3 funds print 1.0000 in place of their parsed value.
            if(IsFilter&&Integer.parseInt(fund.fundType)==3)
            	networth=1.000f;
			DecimalFormat decFormat = new DecimalFormat("#0.0000");
			model.yieldForTenThs.setText(decFormat.format(networth));
		}
		
		model.yieldForOneMonth.setText(ModelHelper
				.GetModelPercentData(fund.oneMonthYield));
		model.yieldForThreeMonth.setText(ModelHelper
				.GetModelPercentData(fund.threeMonthYield));
		model.yieldForSixMonth.setText(ModelHelper
				.GetModelPercentData(fund.sixMonthYield));

		// Same select-icon rule as product rows, driven by selectedFundArray.
		model.ivSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (selectedFundArray != null) {
			if (selectedFundArray.contains(fund)) {
				model.ivSelect.setImageResource(R.drawable.selectedcell);
			} else {
				model.ivSelect.setImageResource(R.drawable.unselectcell);
			}
		}

		if (needAni) {
			ListViewCellHelper.setFundCellStyle(model.yieldForTenThs,
					model.yieldForOneMonth, model.yieldForThreeMonth,
					model.yieldForSixMonth, sortIndex);
		}

		return convertView;
	}
	/**
	 * 获取私募ListVIew
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getPrivateView(int position, View convertView) {
		// Unlike product and fund rows, private rows ignore convertView and inflate a fresh layout
		// on every call, so no tag check or needInflate is involved.
		final MTrustPEInfo prInfo = privateArray.get(position);
		PrivateModel model = null;
		model = new PrivateModel();
		convertView = mInflater.inflate(R.layout.collect_item_private, null);
		model.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
		model.yieldForTenThs = (TextView) convertView.findViewById(R.id.tv_col1);
		model.yieldForOneMonth = (TextView) convertView
				.findViewById(R.id.tv_col2);
		model.yieldForThreeMonth = (TextView) convertView
				.findViewById(R.id.tv_col3);
		model.yieldForSixMonth = (TextView) convertView
				.findViewById(R.id.tv_col4);
		model.privateName = (TextView) convertView
				.findViewById(R.id.tv_private_name);
		model.otherInfo = (TextView) convertView
				.findViewById(R.id.tv_private_otherInfo);
		model.tvInterestCount1 = (TextView) convertView
				.findViewById(R.id.tv_interestCount1);
		model.tvInterestCount2 = (TextView) convertView
				.findViewById(R.id.tv_interestCount2);
		model.bottomLayout = (LinearLayout) convertView
				.findViewById(R.id.rl_bottom);
		convertView.setTag(model);

		// Private entries share type "1" with bank products when looking up counts and when
		// launching the customer list, keyed by InnerCode.
		int interestCount = InterestCache.getInstance()
				.GetInterestByProductId(prInfo.InnerCode, "1");
		int recommandCount = CustomerCache.getInstance()
				.GetRecommandCustomerNo(prInfo.InnerCode, "1");
		model.tvInterestCount2.setText(String.valueOf(interestCount) + "人");
		model.tvInterestCount1.setText(String.valueOf(recommandCount) + "人");
		model.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						RecommandCustomerActivity.class);
				intent.putExtra("pdtCode", prInfo.InnerCode);
				intent.putExtra("pdtType", "1");
				_context.startActivity(intent);
			}
		});
		// Same four-decimal formatting and "--" fallback as the fund net worth, without the filter
		// override.
		if (prInfo.UntNet == null || prInfo.UntNet.equals("")) {
			model.yieldForTenThs.setText("--");
		} else {
            float networth = Float.parseFloat(prInfo.UntNet);

			DecimalFormat decFormat = new DecimalFormat("#0.0000");
			model.yieldForTenThs.setText(decFormat.format(networth));
		}

		model.privateName.setText("[" + prInfo.BankName + "]"
				+ ModelHelper.GetModelData(prInfo.TrustName));
		model.yieldForOneMonth.setText(ModelHelper
				.GetModelPercentData(prInfo.MonthGrFac));
		model.yieldForThreeMonth.setText(ModelHelper
				.GetModelPercentData(prInfo.Month3GrFac));
		model.yieldForSixMonth.setText(ModelHelper
				.GetModelPercentData(prInfo.HalfAnnuGrFac));

		// Null fields become empty strings so the summary below can skip each with a single equals
		// check.
		String startStr = (prInfo.MinCap == null) ? "" : prInfo.MinCap;
		String direction = (prInfo.InvFld == null) ? "" : prInfo.InvFld;
		String typeString = (prInfo.TrustType == null) ? ""
				: ModelHelper.GetTrustTypeName(prInfo.TrustType);

		String tp = "";
		// A "无固定期限" unit collapses to "无固定"; otherwise number and unit are joined without a space,
		// e.g. "2" and "年" give "2年". TrustPeriUnit must be non-null whenever TrustPeri has a
		// value.
		if (prInfo.TrustPeri == null || prInfo.TrustPeri.equals("")) {
			tp = "";
		} else {
			tp = prInfo.TrustPeriUnit.equals("无固定期限") ? "无固定" : prInfo.TrustPeri
					+ prInfo.TrustPeriUnit;
		}

		// Builds the summary from the parts that are present, in the order minimum, period,
		// direction, type, each but the type followed by four spaces; MinCap "100" and period "2年"
		// alone give "100万起    期限2年    ".
		String otherStr = "";
		if (!startStr.equals("")) {
			otherStr += startStr + "万起    ";
		}
		if (!tp.equals("")) {
			otherStr += "期限" + tp + "    ";
		}
		if (!direction.equals("")) {
			otherStr += direction + "方向    ";
		}
		if (!typeString.equals("")) {
			otherStr += typeString;
		}

		model.otherInfo.setText(otherStr);

		// In recommend mode the select icon is hidden and its image left as inflated.
		if (isRecommend) {
			model.ivSelect.setVisibility(View.GONE);
		} else {
			model.ivSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);

			// An entry the cache reports as already held shows alreadyselectcell regardless of
			// selectedPrivateArray; only other entries are checked against the selection.
			if (!MyProductCache.getInstance().getMyFundState(prInfo.InnerCode)) {
				if (selectedPrivateArray.contains(prInfo)) {
					model.ivSelect.setImageResource(R.drawable.selectedcell);
				} else {
					model.ivSelect.setImageResource(R.drawable.unselectcell);
				}
			} else {
				model.ivSelect
						.setImageResource(R.drawable.alreadyselectcell);
			}
		}

		// Private rows use the fund column styling because they show the same four value columns.
		if (needAni) {
			ListViewCellHelper.setFundCellStyle(model.yieldForTenThs,
					model.yieldForOneMonth, model.yieldForThreeMonth,
					model.yieldForSixMonth, sortIndex);
		}

		return convertView;
	}
	/**
	 * 获取信托ListVIew
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getTrustView(int position, View convertView) {
		// Like private rows, trust rows inflate a fresh layout on every call and do not reuse
		// convertView.
		final MTrustPEInfo trust = trustArray.get(position);

		TrustModel model = null;
		model = new TrustModel();
		convertView = mInflater.inflate(R.layout.collect_item_trust, null);
		model.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
		model.yieldForExpect = (TextView) convertView
				.findViewById(R.id.tv_col1);
		model.yieldForLimite = (TextView) convertView
				.findViewById(R.id.tv_col2);
		model.yieldForStyle = (TextView) convertView.findViewById(R.id.tv_col3);
		model.trustName = (TextView) convertView
				.findViewById(R.id.tv_trust_name);
		model.otherInfo = (TextView) convertView
				.findViewById(R.id.tv_trust_otherInfo);
		model.tvInterestCount1 = (TextView) convertView
				.findViewById(R.id.tv_interestCount1);
		model.tvInterestCount2 = (TextView) convertView
				.findViewById(R.id.tv_interestCount2);
		model.bottomLayout = (LinearLayout) convertView
				.findViewById(R.id.rl_bottom);
		convertView.setTag(model);

		int interestCount = InterestCache.getInstance()
				.GetInterestByProductId(trust.InnerCode, "1");
		int recommandCount = CustomerCache.getInstance()
				.GetRecommandCustomerNo(trust.InnerCode, "1");
		model.tvInterestCount2.setText(String.valueOf(interestCount) + "人");
		model.tvInterestCount1.setText(String.valueOf(recommandCount) + "人");
		model.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						RecommandCustomerActivity.class);
				intent.putExtra("pdtCode", trust.InnerCode);
				intent.putExtra("pdtType", "1");
				_context.startActivity(intent);
			}
		});
		model.trustName.setText("[" + trust.BankName + "]"
				+ ModelHelper.GetModelData(trust.TrustName));
		// Both bounds go through the percent formatter, where "--" marks a missing value: both
		// present give "min-max", one present gives that one alone, neither gives "--".
		String minStr = ModelHelper.GetModelPercentData(trust.ExpectAmountMin);
		String maxStr = ModelHelper.GetModelPercentData(trust.ExpectAmountMax);
		if ((minStr != null && !minStr.equals("--"))
				&& (maxStr != null && !maxStr.equals("--"))) {
			model.yieldForExpect.setText(minStr + "-" + maxStr);
		} else if (minStr != null && !minStr.equals("--")) {
			model.yieldForExpect.setText(minStr);
		} else if (maxStr != null && !maxStr.equals("--")) {
			model.yieldForExpect.setText(maxStr);
		} else {
			model.yieldForExpect.setText("--");
		}

		// Unlike the private summary, this column puts a space between number and unit, e.g. "24
		// 月", and shows "--" when there is no period.
		if (trust.TrustPeri == null || trust.TrustPeri.equals("")) {
			model.yieldForLimite.setText("--");
		} else {
			if (trust.TrustPeriUnit.equals("无固定期限")) {
				model.yieldForLimite.setText("无固定");
			} else {
				model.yieldForLimite.setText(trust.TrustPeri + " "
						+ trust.TrustPeriUnit);
			}
		}

		if (trust.PayInterests == null || trust.PayInterests.equals("")) {
			model.yieldForStyle.setText("--");
		} else {
			model.yieldForStyle.setText(trust.PayInterests);
		}

		// The period is left out of this summary because it has its own column above; the other
		// parts follow the same order and spacing as private rows.
		String startStr = (trust.MinCap == null) ? "" : trust.MinCap;
		String direction = (trust.InvFld == null) ? "" : trust.InvFld;
		String typeString = (trust.TrustType == null) ? ""
				: ModelHelper.GetTrustTypeName(trust.TrustType);

		String otherStr = "";
		if (!startStr.equals("")) {
			otherStr += startStr + "万起    ";
		}
		if (!direction.equals("")) {
			otherStr += direction + "方向    ";
		}
		if (!typeString.equals("")) {
			otherStr += typeString;
		}

		model.otherInfo.setText(otherStr);

		// Remove state overrides recommend mode, so trust rows still show their select icon while
		// isRemoveState and isShow are both true.
		if (isRecommend && !isRemoveState) {
			model.ivSelect.setVisibility(View.GONE);
		} else {
			model.ivSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);

			if (!MyProductCache.getInstance().getMyFundState(trust.InnerCode)) {
				if (selectedTrustArray.contains(trust)) {
					model.ivSelect.setImageResource(R.drawable.selectedcell);
				} else {
					model.ivSelect.setImageResource(R.drawable.unselectcell);
				}
			} else {
				model.ivSelect
						.setImageResource(R.drawable.alreadyselectcell);
			}
		}

		// Trust rows use the product three-column styling for the expected yield, period and
		// payout columns.
		if (needAni) {
			ListViewCellHelper.setProductCellStyle(model.yieldForExpect,
					model.yieldForLimite, model.yieldForStyle, sortIndex);
		}

		return convertView;
	}

	/**
	 * View holder for product rows, set as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ProductModel {
		public ImageView ivSelect;
		public TextView bankName;
		public ImageView bankIcon;
		public TextView productName;
		public TextView expectAmount;
		public TextView managePeriod;
		public TextView hot;
		public ImageView saleImage;// 热销榜图标
		public ImageView ivSaleState;// 在售状态
		public TextView tvInterestCount1;
		public TextView tvInterestCount2;
		public LinearLayout bottomLayout;
		/**
		 * When true, the next bind discards this holder and its view and inflates a new row.
		 */
		public boolean needInflate;
	}

	/**
	 * Fund row holder; the four yield fields hold net worth and the one, three and six month
	 * returns, in tv_col1 to tv_col4.
	 */
	public class FundModel {
		public ImageView ivSelect;
		TextView yieldForTenThs;
		TextView yieldForOneMonth;
		TextView yieldForThreeMonth;
		TextView yieldForSixMonth;
		TextView fundName;
		public LinearLayout bottomLayout;
		public TextView tvInterestCount1;
		public TextView tvInterestCount2;
		public boolean needInflate;
	}

	/**
	 * Built fresh for every private row and set as the tag; getPrivateView does not read it back.
	 */
	public class PrivateModel {
		public ImageView ivSelect;
		public TextView yieldForTenThs;
		public TextView yieldForOneMonth;
		public TextView yieldForThreeMonth;
		public TextView yieldForSixMonth;

		public TextView privateName;
		public TextView otherInfo;

		public TextView tvInterestCount1;
		public TextView tvInterestCount2;
		public LinearLayout bottomLayout;
	}

	/**
	 * Trust row holder; the three value fields map to tv_col1 to tv_col3 for expected yield,
	 * period and payout method.
	 */
	public class TrustModel {

		public ImageView ivSelect;

		public TextView yieldForExpect;
		public TextView yieldForLimite;
		public TextView yieldForStyle;

		public TextView trustName;
		public TextView otherInfo;

		public TextView tvInterestCount1;
		public TextView tvInterestCount2;
		public LinearLayout bottomLayout;
	}

}
