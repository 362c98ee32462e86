/*
 * Screen for adding a customer, with the work delegated to an AddCustomerController built on this
 * activity. A QR scan result returned under request code 100 is passed to the controller's search.
 * showProgress offers a single reusable loading dialog, and the back key can close it while
 * removing the controller's work by id.
 */
package com.allemex.P.activity.customer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.Customer.AddCustomerController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessWorkManager;
import com.allemex.P.Worker.LogManager;

public class AddCustomerActivity extends BaseActivity {

    /**
     * Created lazily by showProgress and reused on later calls.
     */
    public ProgressDialog progress;
    private AddCustomerController controller = null;

    @Override
    protected void onActivityCreate() {
        setContentView(R.layout.customer_add);
        controller = new AddCustomerController(this);

        LogManager.getInstance().saveLogToFile("AddCustomer");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data, with another request code, or with an empty QrCodeUrl are ignored.
        if (data != null) {
            String qrCodeUrl = data.getStringExtra("QrCodeUrl");
            if (requestCode == 100 && qrCodeUrl != null
                    && !qrCodeUrl.isEmpty()) {
                controller.SearchCustomerForQrCode(qrCodeUrl);
            }
        }
    }

    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "正在加载...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    // Only the first back press acts, not key repeats; it removes the controller's
                    // work from BusinessWorkManager by its id when one is set.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        progress.dismiss();
                        if (controller != null
                                && !controller.workId.isEmpty()) {
                            BusinessWorkManager
                                    .getInstance().RemoveWorkWithWorkId(
                                            controller.workId);
                        }
                    }
                    // Returning false keeps the default key handling, so the cancelable dialog
                    // also cancels on back.
                    return false;
                }

            });
        }
        progress.show();
    }
}
