/*
 * Runs the customer home screen as a fragment that inflates its layout once and hands that view to
 * a CustomerHomeController, which loads and displays the data. The fragment passes lifecycle and
 * user events to the controller. onResume marks it shown, refreshes the chat red dot and
 * redisplays it; onPause marks it hidden; back presses read its tagJump and currIndex.
 * onCreateView registers the fragment in the ViewManager singleton so other code can call the
 * refresh methods. The controller exists only after the first onCreateView, so onPause, onResume,
 * RefChatRedDot, onActivityResult and onBackPressed depend on that call having run.
 */
package com.allemex.P.activity.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allemex.P.Cache.ViewManager;
import com.allemex.P.Controller.Customer.CustomerHomeController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.R;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.UpdateManager;

public class CustomerHomeFragment extends Fragment implements IOnBackPressed {

    /**
     * Created on the first showProgress call and reused after that.
     */
    public ProgressDialog progress;
    private View rootView;
    private LayoutInflater layoutInf;
    private CustomerHomeController customerHomeCtr;

    /**
     * Only the first call passes its message to ProgressDialog.show. Later calls show the same
     * dialog again and leave the first message unchanged.
     */
    public void showProgress(String message) {
        if (progress == null) {
            progress = ProgressDialog.show(getActivity(), null, message);
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    // A repeat count of 0 dismisses once per key press rather than on every
                    // auto-repeat of a held key. Returning false still lets the dialog handle Back
                    // itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        progress.dismiss();
                    }
                    return false;
                }
            });
        }
        progress.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view and controller are built only once per fragment instance. When the view is
        // requested again, the cached view is first detached from its old parent, because a view
        // can have only one parent and adding it again would throw.
        if (rootView == null) {
            layoutInf = inflater;
            rootView = inflater.inflate(R.layout.custom_exchange, null);
            customerHomeCtr = new CustomerHomeController(this, rootView);

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Registered on every view creation, so the singleton always points at the latest caller.
        ViewManager.getInstance().customerHomeFragment = this;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customerHomeCtr != null)
            customerHomeCtr.isFirstLoad = false;
    }

    /**
     * Reloads the controller's page at index 0; does nothing before the first onCreateView.
     */
    public void RefreshChatData() {

        if (customerHomeCtr != null)
            customerHomeCtr.loadDataByIndex(0);
    }

    public void RefreshCustomerData() {

        if (customerHomeCtr != null)
            customerHomeCtr.loadDataByIndex(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

        customerHomeCtr.isShow = false;
    }

    public void RefChatRedDot() {
        customerHomeCtr.RefChatRedDot();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        customerHomeCtr.isShow = true;

        //新消息通知
        RefChatRedDot();

        customerHomeCtr.DisplayShowView();

        // The update check repeats on every resume while the flag stays set. Initdata receives the
        // activity before checkUpdate runs.
        if (UpdateManager.getInstance().isUpdate) {
            UpdateManager.getInstance().Initdata(getActivity());
            UpdateManager.getInstance().checkUpdate();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null){
            // 处理二维码扫描结果
            String qrCodeUrl = data.getStringExtra("QrCodeUrl");
            // Only request code 100 with a non-empty QrCodeUrl extra starts a customer search.
            // Other results, or a missing extra, are ignored.
            if (requestCode == 100 && qrCodeUrl != null && qrCodeUrl.isEmpty() == false) {
                customerHomeCtr.SearchCustomerForQrCode(qrCodeUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A pending jump while the controller is on index 1 opens module 8 instead of the home
        // page. Both branches clear tagJump, so the next back press goes home.
        if (customerHomeCtr.tagJump && customerHomeCtr.currIndex == 1) {
            GlobalUIHelper.gotoModule(getActivity(), 8);
            customerHomeCtr.tagJump = false;
        } else {
            customerHomeCtr.tagJump = false;

            GlobalUIHelper.gotoHomePage();
        }

    }
}
