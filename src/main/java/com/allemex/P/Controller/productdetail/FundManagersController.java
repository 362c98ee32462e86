/*
 * Shows the details of one fund manager. The code handed over by navigation is stored first. On
 * creation the controller wires the back button, then asks BusinessHelper for that manager's
 * detail under a fresh random request id. The asynchronous JSON reply fills the name,
 * years-of-practice and resume views. StartActivityNavigationCallback must run before
 * OnActivityCreate, because bindingData reads the stored code.
 */
package com.allemex.P.Controller.productdetail;

import android.view.View;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Base.BaseController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.productdetail.FundManagersActivity;
import com.allemex.P.utils.DateFormatUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FundManagersController  extends BaseController implements View.OnClickListener {
    @Override
    public BaseActivity GetUIActivity() {
        return this.thisActivity;
    }

    @Override
    public Class<FundManagersActivity> GetUIActivityType() {
        return FundManagersActivity.class;
    }

    // the fund managers' codes FundDetailController passes
    private String para = null;

    @Override
    public void StartActivityNavigationCallback(Object object) {
        // The navigation object is cast to String, so any other type throws ClassCastException
        // here.
        this.para = (String) object;
    }

    private FundManagersActivity thisActivity;
    private BusinessHelper helper;
    @Override
    public void OnActivityCreate() {
        this.helper = new BusinessHelper();
        // GetUIActivity returns this field, so it stays null until OnActivityCreate has run.
        this.thisActivity = (FundManagersActivity) this.uiActivity;
        bindingEvent();
        bindingData();
    }

    private void bindingEvent(){
        if (this.thisActivity.topViewUI.iv_left != null)
            this.thisActivity.topViewUI.iv_left.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                this.thisActivity.onBackPressed();
                break;
        }
    }

    private void bindingData(){
        // If no navigation object was stored, para is still null and this line throws
        // NullPointerException.
        String fundManagerCode = this.para.toString();
        this.helper.getFundManagerDetail(this.thisActivity, UUID.randomUUID().toString(), fundManagerCode, new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object data){
                if (data != null) {
                    try {
                        // Malformed text makes this throw JSONException, which the catch below
                        // records; an empty or missing List fails the same way at
                        // getJSONObject(0).
                        JSONObject jsonobj = new JSONObject(data.toString());
                        // the first manager of the reply's List: name, years since StartDate, resume
                        JSONObject manager = jsonobj.getJSONArray("List").getJSONObject(0);
                        thisActivity.tvFundManagersName.setText(manager.optString("Name"));
                        // optString yields an empty string for a missing StartDate; the work-year
                        // text is set only when the conversion returns a Date.
                        Date start = DateFormatUtils.ConverToDate("yyyy-MM-dd", manager.optString("StartDate"));
                        if (start != null)
                            thisActivity.tvWorkYear.setText("从业" + (System.currentTimeMillis() - start.getTime()) / (365L * 24 * 3600 * 1000) + "年");
                        thisActivity.tvSummary.setText(manager.optString("Resume"));
                    }catch (JSONException ex){
                        FoundationalTools.markException(ex);
                    }
                }
            }
        });
    }
}
