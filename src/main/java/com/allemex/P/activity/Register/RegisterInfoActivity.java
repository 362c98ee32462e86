/*
 * Collects the second registration step (name, city, industry, working organization, branch and
 * job number) and then submits it. The city, industry, organization and branch pickers are started
 * with startActivityForResult under the ReqCode constants. onActivityResult writes each choice
 * into the shared MUser info and the matching TextView. Choices must be made in order: city first,
 * then industry, then organization or branch, and changing an earlier choice clears the codes that
 * depend on it. Submission runs CheckChange, then the name check through onFocusChange, which sets
 * isNotError, then BusinessHelper.registerSecond, whose callback stores the login state and opens
 * the success screen.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.FundCompanyCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MFundCompany;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.SelectFundCompanyActivity;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements the focus listener so the activity itself validates the name field when it loses
 * focus; RegisterNext also calls that method directly.
 */
public class RegisterInfoActivity extends Activity implements View.OnFocusChangeListener {
    private final String TAG = "RegisterViewActivity";

    private EditText et_name;
    private TextView tv_city;
    private TextView tv_org;
    private TextView tv_hangye;
    private TextView tv_wd;
    private EditText et_remark;
    private Button btn_next;
    private View rl_wd;
    private View rl_org;

    /**
     * The user being registered, taken from LoginUserCache when present. CityCode, hangye,
     * BankCode and BranchCode hold the picks, and BankCode holds the chosen organization code for
     * every industry, not only banks.
     */
    private MUser info = null;
    /**
     * Outcome of the most recent name validation, written by onFocusChange and CheckMatches and
     * read by RegisterNext before submitting; it starts as true.
     */
    private boolean isNotError = true;
    /**
     * Created on first use by showProgress and reused afterwards.
     */
    private ProgressDialog progress = null;

    /**
     * Request codes that let onActivityResult tell which picker returned; Bank, Insurance, ZQ, DSF
     * and Fund results all end up in info.BankCode.
     */
    private static final int ReqCode_City = 101;
    private static final int ReqCode_Hangye = 102;
    private static final int ReqCode_Bank = 103;
    private static final int ReqCode_WD = 104;
    private static final int ReqCode_Insurance = 105;
    private static final int ReqCode_ZQ = 106;
    private static final int ReqCode_DSF = 107;
    private static final int ReqCode_Fund = 108;

    /**
     * Must run after setContentView, since findViewById only finds views in the inflated
     * register_second layout; onCreate calls it before attaching any listener.
     */
    private void loadUI() {
        et_name = (EditText) findViewById(R.id.et_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_hangye = (TextView) findViewById(R.id.tv_hangye);
        tv_org = (TextView) findViewById(R.id.tv_org);
        tv_wd = (TextView) findViewById(R.id.tv_wd);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_next = (Button) findViewById(R.id.btn_next);
        rl_wd = findViewById(R.id.rl_wd);
        rl_org = findViewById(R.id.rl_org);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_second);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        CacheManager.AppContext=this;
        // Reuses the cached user object so the picks are made on the same instance the rest of the
        // app sees; a fresh MUser is used only when the cache has none.
        info = LoginUserCache.getInstance().userInfo;
        if (info == null) {
            info = new MUser();
        }
        ((TextView) (findViewById(R.id.tv_title))).setText("注册-填写信息");//显示标题
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        loadUI();
        et_name.setOnFocusChangeListener(this);
        et_remark.setOnFocusChangeListener(this);
        // Caps the name at 11 characters while typing by deleting the excess right before the
        // cursor.
        et_name.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et_name.getSelectionStart();
                selectionEnd = et_name.getSelectionEnd();
                // Example: 13 characters with the cursor at the end gives delete(13 - 13 + 11,
                // 13), which is delete(11, 13) and removes the last two characters.
                if (temp.length() > 11) {
                    s.delete(selectionStart - temp.length() + 11, selectionEnd);
                    int tempSelection = selectionStart;
                    et_name.setText(s);
                    et_name.setSelection(tempSelection);
                }
            }
        });

        // Same trimming as the name field, with a limit of 20 characters for the job number.
        et_remark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et_remark.getSelectionStart();
                selectionEnd = et_remark.getSelectionEnd();
                if (temp.length() > 20) {
                    s.delete(selectionStart - temp.length() + 20, selectionEnd);
                    int tempSelection = selectionStart;
                    et_remark.setText(s);
                    et_remark.setSelection(tempSelection);
                }
            }
        });

        // Opens the shared city/bank picker in single-select city mode, preselecting the current
        // CityCode.
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling and re-enabling happen in the same call, because
                // startActivityForResult returns at once rather than waiting for the picker.
                tv_city.setEnabled(false);
                Intent intent = new Intent(RegisterInfoActivity.this, SelectCityBankActivity.class);
                intent.putExtra("isSelectCity", true);
                intent.putExtra("isSingle", true);
                intent.putExtra("SelectCode", info.CityCode);
                startActivityForResult(intent, ReqCode_City);
                tv_city.setEnabled(true);
            }
        });
        tv_hangye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hangye.setEnabled(false);
                // Industry can only be chosen once a city is set.
                if (info.CityCode == null || info.CityCode.isEmpty()) {
                    ShowToastMake("请先选择城市");
                } else {
                    Intent intent = new Intent(RegisterInfoActivity.this, HangyeSelect.class);
                    // The current industry alias is passed as the preselection only when it is
                    // non-empty.
                    String hangye = info.getHangyeAlias();
                    if (!hangye.isEmpty()) {
                        ArrayList<String> selectedArr = new ArrayList<String>();
                        selectedArr.add(hangye);
                        intent.putStringArrayListExtra("selected", selectedArr);
                    }
                    startActivityForResult(intent, ReqCode_Hangye);
                }

                tv_hangye.setEnabled(true);
            }
        });
        tv_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_org.setEnabled(false);
                if (info.CityCode == null || info.CityCode.isEmpty()) {
                    ShowToastMake("请先选择城市");
                } else {
                    // Chooses the organization picker by industry code: 1, 2, 3, 4 and 50 each
                    // have one; codes such as 99 or 999 start nothing.
                    if (info.hangye < 1) {
                        ShowToastMake("请先选择行业");
                    } else if (info.hangye == 1) {
                        selectBank();
                    } else if (info.hangye == 2) {
                        selectBX();
                    } else if (info.hangye == 3) {
                        selectZQ();
                    } else if (info.hangye == 4) {
                        selectFundCompany();
                    } else if (info.hangye == 50) {
                        selectDSF();
                    }
                }
                tv_org.setEnabled(true);
            }
        });
        tv_wd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_wd.setEnabled(false);
                if (info.CityCode == null || info.CityCode.isEmpty()) {
                    ShowToastMake("请先选择城市");
                } else {
                    if (info.hangye < 1) {
                        ShowToastMake("请先选择行业");
                    } else if (info.BankCode == null) {
                        ShowToastMake("请先选择工作银行");
                    } else {
                        Intent intent = new Intent(RegisterInfoActivity.this, BankWDSelect.class);
                        startActivityForResult(intent, ReqCode_WD);
                    }
                }
                tv_wd.setEnabled(true);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterNext(false);
            }
        });
    }

    /**
     * Reuses the city/bank picker in bank mode, preselecting the current bank only if one exists.
     */
    private void selectBank() {
        Intent intent = new Intent(this, SelectCityBankActivity.class);
        intent.putExtra("isSelectCity", false);
        intent.putExtra("isSingle", true);
        if (info.BankCode != null) {
            intent.putExtra("SelectCode", info.BankCode);
        }
        startActivityForResult(intent, ReqCode_Bank);
    }

    /**
     * The three OrgSelect launchers differ only in request code; the picker receives the industry
     * code and the current organization code.
     */
    private void selectBX() {
        Intent intent = new Intent(this, OrgSelect.class);
        intent.putExtra("hangyeType", info.hangye);
        intent.putExtra("selectCode", info.BankCode);
        startActivityForResult(intent, ReqCode_Insurance);
    }

    private void selectZQ() {
        Intent intent = new Intent(this, OrgSelect.class);
        intent.putExtra("hangyeType", info.hangye);
        intent.putExtra("selectCode", info.BankCode);
        startActivityForResult(intent, ReqCode_ZQ);
    }

    /**
     * Passes the current organization code as the only preselected entry, even when it is null or
     * empty.
     */
    private void selectFundCompany() {
        Intent intent = new Intent(this, SelectFundCompanyActivity.class);
        intent.putExtra("singleSel", true);
        ArrayList<String> selectArray = new ArrayList<String>();
        selectArray.add(info.BankCode);
        intent.putExtra("selected", selectArray);
        startActivityForResult(intent, ReqCode_Fund);
    }

    private void selectDSF() {
        Intent intent = new Intent(this, OrgSelect.class);
        intent.putExtra("hangyeType", info.hangye);
        intent.putExtra("selectCode", info.BankCode);
        startActivityForResult(intent, ReqCode_DSF);
    }

    /**
     * Back dismisses the dialog, but touching outside it does not; repeated calls reuse the same
     * dialog.
     */
    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "正在加载...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);;
        }
        progress.show();
    }

    /*
    *  注册信息
    * */
    public <T> void RegisterNext(boolean isAgreement) {
        // Registration needs both checks to pass. CheckChange must pass, and the name is then
        // validated again against its current text, which sets isNotError and shows any message.
        if (CheckChange()) {
            onFocusChange(et_name, false);
            if (isNotError) {
                showProgress();

                // The job number is copied into info here, since the remark field is never read
                // into the model elsewhere.
                info.JobNumber=et_remark.getText().toString();//工号
                final String financialName = et_name.getText().toString();
                //第二次注册接口
                BusinessHelper.getInstance().registerSecond(RegisterInfoActivity.this, UUID.randomUUID().toString(), financialName, info.CityCode,
                        info.BankCode, info.BranchCode, info.JobNumber, String.valueOf(info.hangye), new CallBackFunction() {
                            @Override
                            public void OnBusinessReturn(Object result1) {
                                // Dismissed before the result is checked, so the dialog closes on
                                // both success and failure.
                                progress.dismiss();
                                // The callback result is unboxed as a boolean; any other type
                                // throws on this cast.
                                boolean isok = (boolean) result1;
                                if (isok) {
                                    //保存登陆信息至sh
                                    SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // commit writes synchronously, so the flags are stored before
                                    // the success screen starts.
                                    editor.putBoolean("IsLogin", true);
                                    editor.putString("Account", LoginUserCache.getInstance().userInfo.Account);
                                    editor.putString("UserId", LoginUserCache.getInstance().userInfo.uid);
                                    editor.commit();
                                    // Marks the in-memory user as logged in to match the stored
                                    // flag.
                                    LoginUserCache.getInstance().userInfo.IsLogin = true;

                                    Intent intent = new Intent(RegisterInfoActivity.this,RegistSuccessActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this step from the back stack, so Back
                                    // from the success screen does not return here.
                                    finish();
                                } else {
                                    Toast.makeText(RegisterInfoActivity.this, "账号注册失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }

    /*
    *   弹出信息
    * */
    public void ShowToastMake(String text) {
        Toast.makeText(RegisterInfoActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the given activity with the JSON passed as a string extra named extra, then closes
     * this screen.
     */
    public <T> void IntentActivity(Class<T> activity, JSONObject extra) {
        Intent intent = new Intent(RegisterInfoActivity.this, activity);
        intent.putExtra("extra", extra.toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled picker changes nothing; every other result code is processed.
            if (resultCode != RESULT_CANCELED) {
                String name = null;
                String code = null;
                // Generic name and code extras are read first; only the branch result uses them as
                // they are, while the other branches replace them with values from their own
                // extras.
                if (data != null) {
                    name = data.getStringExtra("name");
                    code = data.getStringExtra("code");
                }
                if (requestCode == ReqCode_City) {
                    MCity city = (MCity) data.getSerializableExtra("selectedCity");
                    if (city != null) {
                        name = city.CityName;
                        code = city.Code;
                        tv_city.setTextColor(getResources().getColor(R.color.black2));
                        tv_city.setText(name);
                        // The branch is cleared only when a different city replaces an earlier
                        // one; the first pick, where CityCode is null, leaves BranchCode
                        // untouched.
                        if (info.CityCode != null && !info.CityCode.equals(code)) {
                            info.BranchCode = "";
                            tv_wd.setText("");
                        }
                        info.CityCode = code;
                    }
                } else if (requestCode == ReqCode_Hangye) {
                    ArrayList<String> hangyeArr = data.getStringArrayListExtra("result");
                    if (hangyeArr != null && hangyeArr.size() > 0) {
                        // Maps the first returned alias to an industry code, for example 1 for the
                        // bank industry.
                        int hangye = MUser.getHangye(hangyeArr.get(0));

                        // Re-picking the same industry keeps the chosen organization and branch; a
                        // different one clears both codes and shows the industry name in the
                        // organization field.
                        if (info.hangye != hangye) {
                            info.BankCode = "";
                            info.BranchCode = "";
                            tv_org.setText(MOrg.getIndustryNameWithCode(hangye));
                            tv_wd.setText("");
                            info.hangye = MUser.getHangye(hangyeArr.get(0));
                            tv_hangye.setText(info.getHangyeAlias());
                            tv_hangye.setTextColor(getResources().getColor(R.color.black2));
                            rl_org.setVisibility(View.VISIBLE);
                            // Industries 99 and 999 hide the organization row, and CheckChange
                            // skips the organization checks for them.
                            if (hangye == 99 || hangye == 999) {//其它行业无需机构
                                rl_org.setVisibility(View.GONE);
                            }

                            // The branch row is hidden by default and shown only for industry 1.
                            rl_wd.setVisibility(View.GONE);
                            if (hangye == 1) {//银行业
                                rl_wd.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (requestCode == ReqCode_Bank) {
                    ArrayList<MOrg> banks = data.getParcelableArrayListExtra("selectedBanks");
                    if (banks != null && banks.size() > 0) {
                        MOrg bank = banks.get(0);
                        name = bank.orgName;
                        code = bank.orgCode;

                        tv_org.setTextColor(getResources().getColor(R.color.black2));
                        tv_org.setText(name);
                        // A bank different from the previous one also clears the branch text.
                        if (info.BankCode != null && !info.BankCode.equals(code)) {
                            info.BranchCode = "";
                            tv_wd.setText("");
                        }
                        info.BankCode = code;

                        // For codes DSF000 and HW0000 the branch row is hidden; either way the
                        // branch code is reset, so a new branch must be picked.
                        if (code.equals("DSF000") || code.equals("HW0000")) {
                            info.BranchCode = "";
                            rl_wd.setVisibility(View.GONE);
                        } else {
                            info.BranchCode = "";
                            rl_wd.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (requestCode == ReqCode_Fund) {
                    ArrayList<String> selFundCompany = data.getStringArrayListExtra("selectedFundCompanyCodes");
                    if (selFundCompany != null && selFundCompany.size() > 0) {
                        // The fund company is looked up in FundCompanyCache by the first selected
                        // code; an empty selection stores an empty code and a fixed label instead.
                        MFundCompany company = FundCompanyCache.getInstance().getByCode(selFundCompany.get(0));
                        name = company.name;
                        code = company.code;
                        tv_org.setText(name);
                        info.BankCode = code;
                    } else {
                        tv_org.setText("其它基金");
                        info.BankCode = "";
                    }
                } else if (requestCode == ReqCode_DSF || requestCode == ReqCode_Insurance || requestCode == ReqCode_ZQ) {
                    MOrg org = (MOrg) data.getParcelableExtra("result");
                    if (org != null) {
                        name = org.orgName;
                        code = org.orgCode;
                        tv_org.setText(name);
                        info.BankCode = code;
                    }
                } else if (requestCode == ReqCode_WD) {
                    // A branch is stored only when both the name and the code are non-empty;
                    // otherwise the branch is cleared.
                    if (name != null && name.length() >= 1 && code != null && code.length() >= 1) {
                        tv_wd.setText(name);
                        info.BranchCode = code;
                    } else {
                        tv_wd.setText("");
                        info.BranchCode = "";
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the name is non-blank and at most 28 characters, a city and an
     * industry are set, the organization and branch rules for the industry hold, and the job
     * number has at most 30 characters; the first failure shows a toast.
     */
    private boolean CheckChange() {
        boolean result = false;
        //姓名
        String name = et_name.getText().toString();
        // trim catches names made only of spaces, for example "   ".
        if (name == null || name.isEmpty() || name.trim().isEmpty()) {
            ShowToastMake("姓名为必填项");
        } else {
            if (name.length() > 28) {
                ShowToastMake("姓名最多支持28字符");
            } else if (info.CityCode == null || info.CityCode.isEmpty()) {
                ShowToastMake("城市为必填项");
            } else if (info.hangye < 1) {
                ShowToastMake("行业为必填项");
            } else {
                // Industries 99 and 999 need no organization or branch, so only the job number
                // check follows.
                if (info.hangye == 99 || info.hangye == 999) {
                } else {
                    // Only null is rejected, so the empty code left by an industry change still
                    // passes this check.
                    if (info.BankCode == null ) {
                        ShowToastMake("工作机构为必填项");
                        return result;
                    }
                    // A branch is required only for industry 1.
                    if (info.hangye == 1 && (info.BranchCode == null || info.BranchCode.isEmpty())) {
                        ShowToastMake("网点为必填项");
                        return result;
                    }
                }

                if (et_remark.getText().toString().length() > 30) {
                    ShowToastMake("工号最多支持30字符");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)//当失去焦点时
        {
            try {
                int id = v.getId();
                String content = ((EditText) v).getText().toString();
                String errorTxt = "";
                // et_remark has no case here, so losing its focus leaves isNotError unchanged.
                switch (id) {
                    case R.id.et_name:
                        errorTxt = "姓名支持中文和英文，最多支持28个字符";
                        if (content.isEmpty()) {
                            ShowToastMake("姓名为必填项");
                            isNotError = false;
                        } else if (content.length() > 28) {
                            ShowToastMake("姓名最多支持28字符");
                            isNotError = false;
                        } else {
                            // The whole name must consist of characters in the CJK range 一 to 龥 or
                            // word characters (letters, digits, underscore): "张三" passes, while
                            // "Li Si" fails because of the space.
                            String check = "[一-龥\\w]+";
                            CheckMatches(check, content, errorTxt);
                        }
                        break;
                    // Each branch that rejects input sets isNotError to false and shows a toast;
                    // an accepted value sets it back to true.
                    case R.id.et_cellphone_num://电话
                        if (content.isEmpty()) {
                            isNotError = false;
                            ShowToastMake("手机号不能为空");
                        } else if (content.length() != 11 || !content.startsWith("1")) {
                            ShowToastMake("手机号最多支持11位");
                            isNotError = false;
                        } else {
                            isNotError = true;
                        }
                        break;
                    case R.id.et_checkcode://verifycode
                        if (content.isEmpty()) {
                            ShowToastMake("验证码不能为空");
                            isNotError = false;
                        } else {
                            isNotError = true;
                        }
                        break;
                }
            } catch (Exception ex) {
                // Failures, including a view that is not an EditText, go to
                // FoundationalTools.markException instead of crashing.
                FoundationalTools.markException(ex);
            }
        }
    }

    /**
     * Uses Matcher.matches, so the pattern must cover the entire content rather than any part of
     * it; it sets isNotError either way and shows errorTxt on a mismatch.
     */
    private void CheckMatches(String check, String content, String errorTxt) {
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(content);
        boolean isMatched = matcher.matches();
        if (!isMatched) {
            isNotError = false;
            ShowToastMake(errorTxt);
        } else {
            isNotError = true;
        }
    }

    /**
     * Closes the screen without submitting; picks already stored in info remain on the cached
     * user.
     */
    public void back(View v) {
        finish();
    }
}
