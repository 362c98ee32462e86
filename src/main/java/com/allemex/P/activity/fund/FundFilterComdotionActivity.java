/*
 * Lets the user pick fund filter conditions: type, scale, ranking and company. Rows one to three
 * carry tags 7, 8 and 9. A click stores the tag in type and opens SelectOptionActivity for a
 * result, with a request code chosen from that tag. onActivityResult stores the returned selection
 * in a field and then redraws every summary text from all stored selections.
 */
package com.allemex.P.activity.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Model.MFundCompany;
import com.allemex.P.R;
import com.allemex.P.SelectKeyValue;

import java.util.ArrayList;

public class FundFilterComdotionActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request codes tell onActivityResult which field the returned "result" extra belongs to.
     */
    private static final int ReqCode_type = 1;
    private static final int ReqCode_Scale = 2;
    private static final int ReqCode_Ranking = 3;
    private static final int ReqCode_Company = 4;
    /**
     * Tag value (7, 8 or 9) of the last row clicked, sent to the picker as its "type" extra.
     */
    private int type;
    private fundModle modle;
    /**
     * Selections persist across results, so each redraw uses all of them, not only the latest.
     */
    private ArrayList<SelectKeyValue> fundType;
    private SelectKeyValue fundScale;
    private SelectKeyValue fundRanking;
    private ArrayList<MFundCompany> fundCompany;

    @Override
    protected void onActivityCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_condition_fund);
        loadUI();

    }

    public void loadUI() {
        modle = new fundModle();
        modle.fundTypetTextView = (TextView) findViewById(R.id.tv_col1);
        modle.fundScaleTextView = (TextView) findViewById(R.id.tv_col2);
        modle.fundRankingtTextView = (TextView) findViewById(R.id.tv_col3);
        modle.fundCompanyTextView = (TextView) findViewById(R.id.tv_col4);

        modle.cellView1 = findViewById(R.id.ly_col1);
        modle.cellView1.setOnClickListener(this);
        // Tags 7, 8 and 9 are parsed in onClick into type.
        modle.cellView1.setTag(7);
        modle.cellView2 = findViewById(R.id.ly_col2);
        modle.cellView2.setOnClickListener(this);
        modle.cellView2.setTag(8);
        modle.cellView3 = findViewById(R.id.ly_col3);
        modle.cellView3.setOnClickListener(this);
        modle.cellView3.setTag(9);
        modle.cellView4 = findViewById(R.id.ly_col4);
        modle.cellView4.setOnClickListener(this);

        modle.sureBtn = (Button) findViewById(R.id.bt_col);
        modle.sureBtn.setOnClickListener(this);

    }

    public void navSelectOptionAct() {
        Intent intent = new Intent(this, SelectOptionActivity.class);
        intent.putExtra("type", type);
        // Maps 7 to ReqCode_type, 8 to ReqCode_Scale, and any other value to ReqCode_Ranking.
        startActivityForResult(intent, type == 7 ? ReqCode_type
                : type == 8 ? ReqCode_Scale : ReqCode_Ranking);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED, so a cancelled picker changes nothing.
        if (resultCode != 0) {
            if (requestCode == ReqCode_type) {
                fundType = (ArrayList) data.getParcelableExtra("result");
            } else if (requestCode == ReqCode_Scale) {
                fundScale = data.getParcelableExtra("result");
            } else if (requestCode == ReqCode_Ranking) {
                fundRanking = data.getParcelableExtra("result");
            } else if (requestCode == ReqCode_Company) {
                fundCompany = (ArrayList) data.getParcelableExtra("result");
            }
            // A null type list leaves the text unchanged; a single "不限" entry shows "不限"; anything
            // else shows the count, e.g. three types give "共3种".
            if (fundType == null) {
            } else if (fundType.size() == 1) {
                if (fundType.get(0).valueString.equals("不限")) {
                    modle.fundTypetTextView.setText("不限");
                } else {
                    modle.fundTypetTextView.setText("共" + fundType.size() + "种");
                }

            } else {
                modle.fundTypetTextView.setText("共" + fundType.size() + "种");
            }

            if (fundScale != null) {
                modle.fundScaleTextView.setText(fundScale.valueString);
            }
            if (fundRanking != null) {
                modle.fundRankingtTextView.setText(fundRanking.valueString);
            }

            // Same rule for companies: a single "不限" shows as "不限", and other lists show "共N家".
            if (fundCompany == null) {
            } else if (fundCompany.size() == 1) {
                MFundCompany bank = fundCompany.get(0);
                if (bank.name.equals("不限")) {
                    modle.fundCompanyTextView.setText("不限");
                } else {
                    modle.fundCompanyTextView.setText("共" + fundCompany.size()
                            + "家");
                }

            } else {
                modle.fundCompanyTextView.setText("共" + fundCompany.size()
                        + "家");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After rows one to three open the picker, control falls into the ly_col4 case, whose
            // break ends the switch.
            case R.id.ly_col1:
            case R.id.ly_col2:
            case R.id.ly_col3: {
                // Works because loadUI set integer tags on these three rows.
                type = Integer.parseInt(v.getTag().toString());
                navSelectOptionAct();
            }
            case R.id.ly_col4: {
                break;
            }
            default:
                break;
        }
    }

    public class fundModle {
        public View cellView1;
        public View cellView2;
        public View cellView3;
        public View cellView4;
        public TextView fundTypetTextView;
        public TextView fundScaleTextView;
        public TextView fundRankingtTextView;
        public TextView fundCompanyTextView;
        public Button sureBtn;

    }

}
