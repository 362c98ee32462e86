/*
 * Drives the change-password screen: it binds the activity's back button, save button and three
 * password fields, checks the input on save, then sends the change through BusinessHelper. If the
 * reply has no ExceptionStatus, it stores the new password in the cached user, refreshes the
 * device token and closes the screen; otherwise it shows the server's message. The progress
 * indicator shown before the request is dismissed when the callback runs.
 */
package com.allemex.P.Controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.PersonalCenter.ChangePasswordActivity;
import com.allemex.P.utils.DialogHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordController implements View.OnClickListener {
    ChangePasswordUI pwdUI;
    ChangePasswordActivity activity;
    /**
     * A random id, regenerated for each save request and passed along with it.
     */
    public String workId;

    /**
     * The activity's layout must already be set, because LoadUiView looks up its views and
     * attaches listeners straight away.
     */
    public ChangePasswordController(ChangePasswordActivity thisActivity) {
        this.activity = thisActivity;
        LoadUiView();
    }

    private void LoadUiView() {
        pwdUI = new ChangePasswordUI();
        pwdUI.btn_back = (ImageButton) this.activity.findViewById(R.id.iv_left);
        pwdUI.btn_back.setOnClickListener(this);
        pwdUI.savePwd = (TextView) this.activity.findViewById(R.id.tv_save_password);
        pwdUI.savePwd.setOnClickListener(this);
        pwdUI.title = (TextView) this.activity.findViewById(R.id.tv_title);
        pwdUI.title.setText("修改密码");
        pwdUI.oldPwd = (EditText) this.activity.findViewById(R.id.et_old_password);
        pwdUI.newPwd1 = (EditText) this.activity.findViewById(R.id.et_new_password1);
        pwdUI.newPwd2 = (EditText) this.activity.findViewById(R.id.et_new_password2);
    }

    /**
     * Back closes the activity; save runs the checks in order and sends the request only when all
     * of them pass.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_left){
            this.activity.finish();
        } else if(v.getId() == R.id.tv_save_password){
            String oldPwd = pwdUI.oldPwd.getText().toString();
            String newPwd = pwdUI.newPwd1.getText().toString();
            String newPwdConfirm = pwdUI.newPwd2.getText().toString();
            if(newPwd.trim().equals(null) || newPwdConfirm.trim().equals(null) || oldPwd.trim().equals(null)){
                DialogHelper.Alert(this.activity, "提示", "请输入六位数字密码", "确定", null);
            }else if(newPwd.trim().equals("") || newPwdConfirm.trim().equals("") || oldPwd.trim().equals("")) {
                DialogHelper.Alert(this.activity, "提示", "请输入六位数字密码", "确定", null);
            }else if(newPwd.trim().length() != 6){
                DialogHelper.Alert(this.activity, "提示", "请输入六位数字密码", "确定", null);
            }else if(!newPwd.equals(newPwdConfirm)){
                DialogHelper.Alert(this.activity, "提示", "两次输入的密码不一致！", "确定", null);
            }else{
                ChangePasswordFormService(oldPwd, newPwd);
            }
        }
    }

    private void ChangePasswordFormService(final String oldPwd, final String newPwd) {
        workId = UUID.randomUUID().toString();
        this.activity.showProgress();
        BusinessHelper.getInstance().ChangePlannerPassword(this.activity, oldPwd, newPwd, workId, new CallBackFunction() {

            @Override
            public void OnBusinessReturn(Object result) {
                // Dismissed first so the indicator goes away on every reply, including replies
                // that fail to parse.
                ChangePasswordController.this.activity.progress.dismiss();
                JSONObject res = null;
                try {
                    res = new JSONObject(result.toString());
                    // getString throws when the key is absent, which sends control to the catch. A
                    // JSON null or an empty string counts as success.
                    String ExceptionStatus = res.getString("ExceptionStatus");
                    if(res.isNull("ExceptionStatus") || ExceptionStatus.equals("")){
                        MUser user = LoginUserCache.getInstance().userInfo;
                        // The cached user is changed in place and saved, so later reads of the
                        // cache see the new password.
                        user.Password = newPwd;
                        LoginUserCache.getInstance().UpdateUser(user);
                        BusinessHelper.getInstance().UpdateDeviceToken(ChangePasswordController.this.activity);
                        Toast.makeText(ChangePasswordController.this.activity, "密码修改成功", Toast.LENGTH_SHORT).show();
                        ChangePasswordController.this.activity.finish();
                    }else{
                        DialogHelper.Alert(ChangePasswordController.this.activity, "提示", ExceptionStatus, "确定", null);
                    }
                } catch (JSONException e) {
                    FoundationalTools.markException(e);
                }
            }
        });

    }

    /**
     * Holds the view references looked up in LoadUiView.
     */
    public class ChangePasswordUI {
        ImageButton btn_back;
        TextView savePwd;
        TextView title;
        EditText oldPwd;
        EditText newPwd1;
        EditText newPwd2;
    }
}
