/*
 * Drives an overview screen for one product category, chosen by the integer type passed on
 * creation. OnActivityCreate stores the activity and type, shows a progress dialog and starts two
 * asynchronous requests through BusinessHelper, both tagged with the same workId. One request
 * returns four return rates, which are drawn as labelled bars scaled against the largest of them.
 * The other returns price series, which are turned into cache models and drawn in a LineChartView.
 * The two callbacks share the count field so the progress dialog is dismissed only once both have
 * answered, in whichever order they arrive.
 */
package com.allemex.P.Controller.home;

import android.graphics.Color;

import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.home.ProfitAvgOverviewActivity;
import com.allemex.P.chart.LineChartView;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitAvgOverviewController {
    private ProfitAvgOverviewActivity uiActivity;
    /**
     * A GUID generated once per controller and passed with both requests made by this instance.
     */
    private String workId = StringUtils.GetGUID();
    /**
     * Category code; replaced by OnActivityCreate before any request is made, so the default of 1
     * is never sent.
     */
    private int type = 1;
    /**
     * Number of callbacks already answered: 0 means none or both, 1 means exactly one is still
     * pending.
     */
    private int count  = 0;
    /**
     * Entry point, called with the activity that owns the views this controller writes into; both
     * loaders read type and uiActivity, so these must be set first.
     */
    public void OnActivityCreate(ProfitAvgOverviewActivity activity, int type) {
        this.type  = type;
        uiActivity = activity;
        // The progress dialog is shown before either request starts, because whichever callback
        // finishes second dismisses it.
        uiActivity.showProgress();
        loadProfitAvg();
        loadProftAvgLine();
    }
    // 收益平均走势
    private void loadProftAvgLine() {
        try {
            // Builds the request body {"productPara":[{"ProductCode":..., "ProductType":...}]}
            // from type and hands it to drawLine.
            JSONObject jsonQureyObject = new JSONObject();
            JSONArray objArray = new JSONArray();
            JSONObject objParam = new JSONObject();
            String productCode = "";
            // Types 0 and 11 send a name as the product code, 5 to 9 send a coded product, and any
            // other type falls through to the same code as type 9.
            if (type == 0)
                productCode = "宝宝基金";
            else if ( type == 11)
                productCode = "货币基金";
            else if (type == 5 )
                productCode = "FPWMA001" ;
            else if (type == 6 )
                productCode = "FPWMA002" ;
            else if (type == 7 )
                productCode = "FPWMA003";
            else if (type == 8 )
                productCode = "FPWMA004" ;
            else if (type == 9 )
                productCode = "FPWMA005";
            else
                productCode = "FPWMA005" ;
            objParam.put("ProductCode",productCode);
            // Types 0 and 11 send their own number as a string; every other type sends the integer
            // 46.
            if (type == 0)
                objParam.put("ProductType","0");
            else if ( type == 11)
                objParam.put("ProductType","11");
            else
                objParam.put("ProductType",46);
            objArray.put(objParam);
            jsonQureyObject.put("productPara",objArray);
            drawLine(jsonQureyObject);
        } catch (JSONException e) {
            // If building the JSON fails, the error is logged and no line request is sent, so
            // count never reaches its second callback and the dialog stays open.
            FoundationalTools.LogE("ProfitAvgOverviewController",e.getMessage());
        }
    }

    /**
     * 收益比对
     */
    private void loadProfitAvg() {
        // Requests the comparison figures for the current type, which is sent as a string.
        BusinessHelper.getInstance().getEarnCompareData(uiActivity, workId, String.valueOf(type), new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object result) {
                // 两个请求都返回后才关闭进度框
                if( count == 1){
                    // The first callback to return sets count to 1; the second finds 1, dismisses
                    // the dialog and resets count to 0. This runs before the null check, so a
                    // failed request still counts as answered.
                    uiActivity.progress.dismiss();count = 0;
                }else
                    count = 1;
                ProfitAvgOverviewActivity activity = uiActivity;
                // A null result leaves the bars and titles as they are.
                if(result != null){
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        // Each of the four figures is read as a string and parsed; a missing key
                        // throws JSONException and a non-numeric value throws
                        // NumberFormatException, and either leaves the whole comparison undrawn.
                        double green_percent = Double.parseDouble(jsonObject.getString("MaxExpectedReturn"));
                        double blue_percent = Double.parseDouble(jsonObject.getString("AvgExpectedReturn"));
                        double orange_percent = Double.parseDouble(jsonObject.getString("AvgSevenYearReturns"));
                        double red_percent = Double.parseDouble(jsonObject.getString("BankExpectedReturn"));
                        // Height given to the largest value; the others are scaled in proportion.
                        // With 4.0, 3.0, 2.0 and 0.35, max is 4.0 and the heights come out as 180,
                        // 135, 90 and (int) 15.75 = 15.
                        int bg_height = 180;
                        double max = getMax(green_percent, blue_percent, orange_percent, red_percent);
                        // Each case sets the screen titles and bar captions; cases 5 to 9 differ
                        // only in the title text.
                        switch (type) {
                            case 0:
                                activity.topViewUI.tv_title.setText("宝宝基金概览");
                                activity.tvProfitTitle.setText("年化收益率对比");
                                activity.tvProfitAvgTitle.setText("平均年化收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "最低收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行\n活期存款");
                                break;
                            case 5:
                                activity.topViewUI.tv_title.setText("30天以下理财产品概览");
                                activity.tvProfitTitle.setText("预期收益率对比");
                                activity.tvProfitAvgTitle.setText("平均预期收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高\n预期收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均\n预期收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行同期\n存款收益");
                                break;
                            case 6:
                                activity.topViewUI.tv_title.setText("30~90天理财产品概览");
                                activity.tvProfitTitle.setText("预期收益率对比");
                                activity.tvProfitAvgTitle.setText("平均预期收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高\n预期收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均\n预期收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行同期\n存款收益");
                                break;
                            case 7:
                                activity.topViewUI.tv_title.setText("90~180天理财产品概览");
                                activity.tvProfitTitle.setText("预期收益率对比");
                                activity.tvProfitAvgTitle.setText("平均预期收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高\n预期收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均\n预期收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行同期\n存款收益");
                                break;
                            case 8:
                                activity. topViewUI.tv_title.setText("180~365天理财产品概览");
                                activity.tvProfitTitle.setText("预期收益率对比");
                                activity.tvProfitAvgTitle.setText("平均预期收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高\n预期收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均\n预期收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行同期\n存款收益");
                                break;
                            case 9:
                                activity.topViewUI.tv_title.setText("365天以上理财产品概览");
                                activity.tvProfitTitle.setText("预期收益率对比");
                                activity.tvProfitAvgTitle.setText("平均预期收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "最高\n预期收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "平均\n预期收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行同期\n存款收益");
                                break;
                            case 11:  // 货币基金
                                activity.topViewUI.tv_title.setText("货币基金概览");
                                activity.tvProfitTitle.setText("年化收益率对比");
                                activity.tvProfitAvgTitle.setText("平均年化收益率走势");
                                setProfitAvg(StringUtils.convertToPercent(green_percent), (int) (green_percent / max * bg_height), "七日年化\n最高收益", StringUtils.convertToPercent(blue_percent), (int) (blue_percent / max * bg_height), "七日年化\n平均收益", StringUtils.convertToPercent(orange_percent), (int)(orange_percent/max * bg_height), "宝宝们\n平均收益", StringUtils.convertToPercent(red_percent), (int)(red_percent/max * bg_height), "银行\n活期存款");
                                break;
                            // Any other type still parses the figures but changes nothing on
                            // screen.
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        // Parse errors are only logged; the progress dialog has already been
                        // handled above.
                        FoundationalTools.LogE("loadProfitAvg",e.getMessage());
                    } catch (JSONException e) {
                        FoundationalTools.LogE("loadProfitAvg",e.getMessage());
                    }
                }
            }
        });
    }
    /**
     * 画折线图
     */
    private void drawLine(JSONObject jsonObject){
        // Sends the body built in loadProftAvgLine; the result is expected to be a JSONArray of
        // series.
        BusinessHelper.getInstance().getFundLineInfo(uiActivity, workId, jsonObject, new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object result) {
                // Same two-callback handshake on the shared count field as in loadProfitAvg.
                if( count == 1){
                    uiActivity.progress.dismiss();count = 0;
                }else
                    count = 1;
                if(result != null){
                    try {
                        JSONArray array = (JSONArray) result;
                        ProfitAvgOverviewActivity activity = uiActivity;
                        // The chart takes the container's current pixel size at the moment the
                        // result arrives.
                        float width =  activity.llProfitAvgLayout.getWidth();
                        float height = activity.llProfitAvgLayout.getHeight();
                        // The chart view is attached before the data is parsed, so a parse failure
                        // below leaves it in the layout with no data.
                        LineChartView lineChartView = new LineChartView(uiActivity, width, height,null);
                        activity.llProfitAvgLayout.addView(lineChartView);
                        ArrayList<PriceCacheModel> modelList = new ArrayList<PriceCacheModel>();
                        // Each element of the array becomes one series, and each entry of its
                        // PriceItemList becomes one point added to it in array order.
                        for ( int i = 0; i < array.length(); i++) {
                            PriceCacheModel model = new PriceCacheModel();
                            // Every series is drawn in the same fixed colour.
                            model.Color= Color.parseColor("#25C383");
                            JSONObject obj = (JSONObject) array.get(i);
                            JSONArray priceArray = obj.getJSONArray("PriceItemList");
                            for (int priceIndex = 0; priceIndex < priceArray.length(); priceIndex++) {
                                JSONObject priceItem = (JSONObject) priceArray.get(priceIndex);
                                PriceItemCacheModel cacheModel = new PriceItemCacheModel();
                                // ProductCode and ProductType are required; if either is missing,
                                // getString throws and the whole chart is abandoned in the catch
                                // below.
                                cacheModel.ProductCode = priceItem.getString("ProductCode");
                                cacheModel.ProductType = priceItem.getString("ProductType");
                                // Optional fields are copied only when present and non-null, since
                                // isNull is true for both absent keys and JSON null; otherwise the
                                // model keeps its own default.
                                if (!priceItem.isNull("Price"))
                                    cacheModel.Price = priceItem.getDouble("Price");
                                if (!priceItem.isNull("OriginalPrice"))
                                    cacheModel.OriginalPrice = priceItem.getDouble("OriginalPrice");
                                if (!priceItem.isNull("DateTime"))
                                    cacheModel.DateTime =  DateFormatUtils.getDateFromNetJsonString(priceItem.getString("DateTime"));
                                if (!priceItem.isNull("DateTimeText"))
                                    cacheModel.DateTimeText = priceItem.getString("DateTimeText");
                                if (!priceItem.isNull("PriductRate"))
                                    cacheModel.ProductRate = priceItem.getDouble("PriductRate");
                                if (!priceItem.isNull("IsVisibility"))
                                    cacheModel.IsVisibility  = priceItem.getBoolean("IsVisibility");
                                if (!priceItem.isNull("IsAddByClient"))
                                    cacheModel.IsAddByClient = priceItem.getBoolean("IsAddByClient");
                                model.AddCacheItem(cacheModel);
                            }
                            modelList.add(model);
                        }
                        // The whole list is passed to the chart in one call, after all series are
                        // built.
                        lineChartView.ResetData(modelList);
                    } catch (Exception e) {
                        // Any failure, including a wrong result type or a bad date, is logged and
                        // the chart keeps whatever data it had.
                        FoundationalTools.LogE("",e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns the largest of the four rates so each bar height is its value divided by this
     * maximum, times the full height.
     */
    private double getMax(double green_percent,double blue_percent,double orange_percent,double red_percent){
        double max = green_percent;
        if(max < blue_percent)
            max = blue_percent;
        if(max < orange_percent)
            max = orange_percent;
        if(max < red_percent)
            max = red_percent;
        // When the largest value is 0 (for example all four are 0), 1 is used instead so the
        // height divisions never divide by zero and every bar gets height 0.
        if(max == 0)
            max = 1;
        return max;
    }

    /**
     * 设置收益对比柱状图
     */
    private void setProfitAvg(String green_percent, int bg_green_height, String green_text,String blue_percent, int bg_blue_height, String blue_text,String orange_percent, int bg_orange_height, String orange_text,String red_percent,int bg_red_height,String red_text) {
        // Writes one percent label, one bar height and one caption for each of the four coloured
        // bars; the heights are raw pixel values written straight into each bar layout's existing
        // LayoutParams.
        ProfitAvgOverviewActivity activity = uiActivity;
        activity.tvGreenPercent.setText(green_percent);
        activity.llBgGreen.getLayoutParams().height = bg_green_height;
        activity.tvGreenText.setText(green_text);

        activity.tvBluePercent.setText(blue_percent);
        activity.llBgBlue.getLayoutParams().height = bg_blue_height;
        activity.tvBlueText.setText(blue_text);

        activity.tvOrangePercent.setText(orange_percent);
        activity.llBgOrange.getLayoutParams().height = bg_orange_height;
        activity.tvOrangeText.setText(orange_text);

        activity.tvRedPercent.setText(red_percent);
        activity.llBgRed.getLayoutParams().height = bg_red_height;
        activity.tvRedText.setText(red_text);
    }
}
