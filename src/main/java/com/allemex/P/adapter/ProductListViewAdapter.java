/*
 * Binds a list of MProduct entries to rows of R.layout.list_item_product, reusing recycled rows
 * through a ProductModel holder kept as each row's tag. For every row, getView reads one product
 * and sets its sale-state badge, bank name and icon, selection mark, display name, expected
 * return, period and hot level, then stripes the background by position. Callers assign
 * selectProductArray, isShow and isRecommend directly and call setSortIndex to choose which of the
 * three figures is emphasized. getView reads these fields each time it binds a row.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MProduct;
import com.allemex.P.R;
import com.allemex.P.activity.product.ProductListViewHelper;
import com.allemex.P.utils.ModelHelper;

import java.util.ArrayList;

public class ProductListViewAdapter extends BaseAdapter {
    /**
     * Backing data; a null list given to the constructor is replaced by an empty one, so getCount
     * and getItem never meet null here.
     */
    private ArrayList<MProduct> productArray;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Products the user has picked; contains() against it decides between the selected and
     * unselected mark, and while it is null neither image is set.
     */
    public ArrayList<MProduct> selectProductArray;
    /**
     * -1 means no column chosen; 0, 1 and 2 emphasize the expected return, the period and the hot
     * level in getView.
     */
    public int sortIndex = -1;
    /**
     * Set to true by setSortIndex when the index changes; getView applies emphasis styling only
     * while it is true.
     */
    private boolean needAni = false;
    /**
     * Shows the selection mark column and gives the bank icon 30 pixels of left padding; when
     * false the padding is reset to zero.
     */
    public boolean isShow = false;
    /**
     * When true the selection mark skips the MyProductCache check, so products already held still
     * show as selected or unselected.
     */
    public boolean isRecommend = false;


    public ProductListViewAdapter(Context context, ArrayList<MProduct> array, boolean ishow) {
        mContext = context;
        productArray = array;
        if (productArray == null) {
            productArray = new ArrayList<MProduct>();
        }
        isShow = ishow;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Passing the current index again leaves needAni untouched, so only a real change turns
     * restyling on.
     */
    public void setSortIndex(int index) {
        if (sortIndex != index) {
            sortIndex = index;
            needAni = true;
        }
    }

    @Override
    public int getCount() {
        return productArray.size();
    }

    @Override
    public Object getItem(int index) {
        return productArray.get(index);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    private static final int BgColor_Even = Color.WHITE;
    private static final int BgColor_Odd = Color.parseColor("#F6F6F6");

    /**
     * A null convertView is inflated and its child views looked up once into a ProductModel tag; a
     * recycled view reuses that tag, and the fields below are then overwritten from the product at
     * this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MProduct pdt = productArray.get(position);
        ProductModel model = null;
        if (convertView == null) {
            model = new ProductModel();
            convertView = mInflater.inflate(R.layout.list_item_product, null);
            model.ivSelectState = (ImageView) convertView.findViewById(R.id.iv_select);
            model.bankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
            model.bankIcon = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
            model.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
            model.expectAmount = (TextView) convertView.findViewById(R.id.tv_profit);
            model.managePeriod = (TextView) convertView.findViewById(R.id.tv_investday);
            model.hot = (TextView) convertView.findViewById(R.id.tv_sale_hot);
            model.saleImage = (ImageView) convertView.findViewById(R.id.iv_sale_hot);
            model.ivSaleState = (ImageView) convertView.findViewById(R.id.ivSaleState);
            convertView.setTag(model);
        } else {
            model = (ProductModel) convertView.getTag();
        }
        // The sale state picks the corner badge: 在售 hides it, the four other listed states each
        // set a drawable, and an unlisted state leaves the badge visible with whatever image it
        // had.
        String prdctState = pdt.GetProductState();

        if (prdctState.equals("在售")) {
            model.ivSaleState.setVisibility(View.GONE);
        } else {
            model.ivSaleState.setVisibility(View.VISIBLE);
            if (prdctState.equals("预售")) {
                model.ivSaleState.setImageResource(R.drawable.forsell);
            } else if (prdctState.equals("停售")) {
                model.ivSaleState.setImageResource(R.drawable.trianglestopselling);
            } else if (prdctState.equals("过期")) {
                model.ivSaleState.setImageResource(R.drawable.triangelonsale);
            } else if (prdctState.equals("售馨")) {
                model.ivSaleState.setImageResource(R.drawable.triangelsoldout);
            }
        }
        model.bankName.setText(ModelHelper.GetModelData(pdt.orgName));
        // A null icon from the login cache falls back to the default bank logo.
        Bitmap bank = LoginUserCache.getInstance().GetBankIcon(mContext, pdt.orgCode);
        if (bank == null) {
            model.bankIcon.setImageResource(R.drawable.defaultbanklogo);
        } else {
            model.bankIcon.setImageBitmap(bank);
        }

        model.ivSelectState.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            model.bankIcon.setPadding(30, 0, 0, 0);
        } else {
            model.bankIcon.setPadding(0, 0, 0, 0);
        }
        // Outside recommend mode, a product that MyProductCache reports as held by its code shows
        // the already-selected mark, regardless of selectProductArray.
        if (!isRecommend) {
            if (!MyProductCache.getInstance().getMyProductState(pdt.code)) {
                if (selectProductArray != null) {
                    if (selectProductArray.contains(pdt)) {
                        model.ivSelectState.setImageResource(R.drawable.selectedcell);
                    } else {
                        model.ivSelectState.setImageResource(R.drawable.unselectcell);
                    }
                }
            } else {
                model.ivSelectState.setImageResource(R.drawable.alreadyselectcell);
            }
        } else {
            if (selectProductArray != null) {
                if (selectProductArray.contains(pdt)) {
                    model.ivSelectState.setImageResource(R.drawable.selectedcell);
                } else {
                    model.ivSelectState.setImageResource(R.drawable.unselectcell);
                }
            }
        }

        // The code is prefixed in parentheses only when it is non-blank and not the literal text
        // "null"; code "A1" with name "X" gives "(A1)X".
        String strPdtName = "";
        if (pdt.pdtCode != null && !pdt.pdtCode.equals("null") && !pdt.pdtCode.isEmpty() && pdt.pdtCode.trim().length() >= 1) {
            strPdtName = "(" + pdt.pdtCode + ")" + pdt.pdtName;
        } else {
            strPdtName = pdt.pdtName;
        }
        model.productName.setText(strPdtName);
        model.expectAmount.setText(ModelHelper.GetModelPercentData(pdt.expectAmount));
        model.managePeriod.setText(ModelHelper.GetModelDeadlineData(pdt.managePeriod, pdt.managePeriodUnit));
        // A null hotState is written back into the product as "1", so the model itself changes and
        // the label defaults to 中.
        pdt.hotState = (pdt.hotState == null ? "1" : pdt.hotState);
        String hotstate = pdt.hotState;
        String strHot = "";
        // "2" maps to 高, "1" to 中 and any other value to 低.
        if (hotstate.equals("2")) {
            strHot = "高";
        } else if (hotstate.equals("1")) {
            strHot = "中";
        } else {
            strHot = "低";
        }
        model.hot.setText(strHot);
        // The hot image is driven by hotStateValue, a different field from the hotState text
        // label.
        ProductListViewHelper.setHotImage(mContext, pdt.hotStateValue, model.saleImage);

        // Positions 0 and 2 get white, positions 1 and 3 the light grey #F6F6F6.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(BgColor_Even);
        } else {
            convertView.setBackgroundColor(BgColor_Odd);
        }

        // Styling runs only when needAni is true: the chosen figure becomes 17sp bold in a dark
        // colour while the other two become 15sp, not bold, grey #8C8C8C; a sortIndex outside 0 to
        // 2 leaves the text styles as they were.
        if (!needAni) {
            needAni = false;
        } else if (sortIndex == 0) {
            model.expectAmount.setTextColor(Color.parseColor("#BB2500"));
            model.expectAmount.getPaint().setFakeBoldText(true);
            model.expectAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            model.managePeriod.setTextColor(Color.parseColor("#8C8C8C"));
            model.managePeriod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.managePeriod.getPaint().setFakeBoldText(false);

            model.hot.setTextColor(Color.parseColor("#8C8C8C"));
            model.hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.hot.getPaint().setFakeBoldText(false);

        } else if (sortIndex == 1) {
            model.managePeriod.setTextColor(Color.parseColor("#313131"));
            model.managePeriod.getPaint().setFakeBoldText(true);
            model.managePeriod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            model.expectAmount.setTextColor(Color.parseColor("#8C8C8C"));
            model.expectAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.expectAmount.getPaint().setFakeBoldText(false);

            model.hot.setTextColor(Color.parseColor("#8C8C8C"));
            model.hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.hot.getPaint().setFakeBoldText(false);

        } else if (sortIndex == 2) {
            model.hot.setTextColor(Color.parseColor("#3A3A3A"));
            model.hot.getPaint().setFakeBoldText(true);
            model.hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            model.managePeriod.setTextColor(Color.parseColor("#8C8C8C"));
            model.managePeriod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.managePeriod.getPaint().setFakeBoldText(false);

            model.expectAmount.setTextColor(Color.parseColor("#8C8C8C"));
            model.expectAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            model.expectAmount.getPaint().setFakeBoldText(false);

        }
        return convertView;
    }

    /**
     * Holder cached in each row's tag so findViewById runs only when a row is first inflated.
     */
    public class ProductModel {
        public TextView bankName;
        public ImageView bankIcon;
        public ImageView ivSelectState;
        public TextView productName;
        public TextView expectAmount;
        public TextView managePeriod;
        public TextView hot;
        public ImageView saleImage;
        public ImageView ivSaleState;
    }
}
