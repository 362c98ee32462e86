/*
 * Shows a confirm/cancel dialog asking whether to add a product to, or remove it from, the user's
 * product library, and routes the choice back through an AddCollectionDelegate. Each
 * addToCollections overload asks BusinessHelper for the item's current state and passes it as the
 * remove flag, so both the dialog text and the action follow that state. The delegate in each
 * overload casts the object back to the type it was given, calls the matching BusinessHelper save
 * or delete method and shows a toast. All of these calls share one static work id.
 */
package com.allemex.P.activity.collects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

import java.util.UUID;

/**
 * 添加收藏和删除收藏助手
 */
public class CollectHelper {
    /**
     * Generated once when the class loads, so every save and delete issued through this helper
     * carries the same id.
     */
    private static String workId = UUID.randomUUID().toString();

    /**
     * 显示消息对话框
     */
    public static void showCollectDialog(Context context, final Object product, final boolean isRemove,
                                         final AddCollectionDelegate delegate) {
        // The dialog is built with no title or buttons; its whole content is the custom layout
        // installed below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dlg = builder.create();
        dlg.show();

        // The layout is set on the window only after show(), because AlertDialog installs its own
        // content when it is first shown and would overwrite an earlier setContentView.
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,xml文件中定义view内容
        View menuView = LayoutInflater.from(context)
                .inflate(R.layout.app_alert_dialog, null);
        window.setContentView(menuView);

        TextView messageTextView = (TextView) menuView
                .findViewById(R.id.tv_message);

        // The flag alone picks the question: true asks about removal, false asks about adding.
        messageTextView.setText(isRemove ? "是否从我的产品库移除？" : "是否添加到我的产品库？");

        // 为按钮绑定事件
        menuView.findViewById(R.id.btn_comfirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A null delegate is allowed; confirming then only closes the dialog.
                        if (delegate != null) {
                            if (isRemove == false) {
                                delegate.doAddToCollection(product);

                            } else {
                                delegate.doRemoveFromCollection(product);
                            }
                        }
                        // The dialog is dismissed after the delegate returns, whether or not a
                        // delegate was given.
                        dlg.dismiss();

                    }
                });

        menuView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog without touching the delegate.
                        dlg.dismiss();
                    }
                });
    }

    /**
     * 基金添加收藏
     */
    public static void addToCollections(final Activity activity,
                                        final MFund fund) {
        final BusinessHelper helper = BusinessHelper.getInstance();
        // The fund's state, looked up by its code, becomes the remove flag; for example, true
        // turns the confirm button into a removal.
        showCollectDialog(activity, fund, helper.GetMyFundState(fund.code),
                new AddCollectionDelegate() {

                    @Override
                    public void doAddToCollection(Object object) {
                        // The object is the same fund that was passed to showCollectDialog, so the
                        // cast matches.
                        MFund fund = (MFund) object;
                        helper.saveCustomerFundFavorites(activity, workId,
                                fund.code, fund.fundName);
                        Toast.makeText(activity, "成功添加该产品至我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doRemoveFromCollection(Object object) {
                        MFund fund = (MFund) object;
                        helper.deleteFundFavorites(activity, workId, fund.code,
                                fund.fundName);
                        Toast.makeText(activity, "成功将该产品移出我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 信托产品添加收藏
     */
    public static void addToCollections(final Activity activity,
                                        final MTrustPEInfo Trust) {
        final BusinessHelper helper = BusinessHelper.getInstance();

        showCollectDialog(activity, Trust,
                helper.GetMyTrustState(Trust.InnerCode),
                new AddCollectionDelegate() {

                    @Override
                    public void doAddToCollection(Object object) {
                        MTrustPEInfo fund = (MTrustPEInfo) object;
                        // Trust items go through the generic favorites calls with the fixed type
                        // argument "3", while funds and products use type-specific methods.
                        helper.saveCustomerFavorites(activity, workId,
                                fund.InnerCode, "3", fund.TrustName);
                        Toast.makeText(activity, "成功添加该产品至我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doRemoveFromCollection(Object object) {
                        MTrustPEInfo fund = (MTrustPEInfo) object;
                        helper.deleteFavorites(activity, workId, fund.InnerCode,
                                "3", fund.TrustName);
                        Toast.makeText(activity, "成功将该产品移出我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 收益产品添加收藏
     */
    public static void addToCollections(final Activity activity,
                                        final MProduct product) {
        final BusinessHelper helper = BusinessHelper.getInstance();

        // Products are keyed by code and named by pdtName for the state check and for the save or
        // delete.
        showCollectDialog(activity, product,
                helper.GetMyProductState(product.code),
                new AddCollectionDelegate() {

                    @Override
                    public void doAddToCollection(Object object) {
                        MProduct product = (MProduct) object;
                        helper.saveCustomerProductFavorites(activity, workId,
                                product.code, product.pdtName);
                        Toast.makeText(activity, "成功添加该产品至我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doRemoveFromCollection(Object object) {
                        MProduct product = (MProduct) object;
                        helper.deleteProductFavorites(activity, workId,
                                product.code, product.pdtName);
                        Toast.makeText(activity, "成功将该产品移出我的产品库!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
