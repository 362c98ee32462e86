/*
 * Exercises a customer's detail page. The tests cover editing the remark and groups and seeing
 * both after reopening, the length cap on the description, the recommend and chat buttons, and the
 * avatar in the list, on the page and at full size. Each test signs in on a fresh server, reaches
 * the page through openCustomer and answers dialogs with the shared dialog helpers. Toasts are
 * read through ShadowToast. Started screens are reached through next, or checked only by the
 * intent the shadow records.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.deliverResult;
import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.customer.CustomerSteps.tapDialog;
import static com.allemex.P.activity.customer.CustomerSteps.text;
import static com.allemex.P.activity.customer.CustomerSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.chat.UI.ChatActivity;
import com.allemex.P.chat.UI.ChatMsgImageActivity;
import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoTest {
    @Test
    public void aPlannerEditsTheRemarkAndGroupsAndSeesThemAfterReopening() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerInfoActivity info = CustomerSteps.openCustomer(home, "赵敏");
        info.findViewById(R.id.rl_remarkName).performClick();
        // The field takes 8 characters at most.
        typeInDialog("赵女士大客户一号二号");
        tapDialog("确定");
        assertTrue(waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Ten characters were typed and eight kept, so 赵女士大客户一号二号 is cut to 赵女士大客户一号.
        assertEquals("赵女士大客户一号", text(info, R.id.tv_remarkNameInfo));

        info.findViewById(R.id.rl_group).performClick();
        SelectGroupActivity groups = next(SelectGroupActivity.class, 5000);
        // Here the create-group prompt is accepted, so the name dialog follows from it directly
        // instead of from the header button.
        tapDialog("确定"); // 您还没有用户组，是否创建一个?
        typeInDialog("高净值");
        tapDialog("确定");
        assertTrue(waitFor(() -> text(groups, R.id.btn_comfirm).equals("确定(1)"), 20000));
        groups.findViewById(R.id.btn_comfirm).performClick();
        deliverResult(groups, info);
        // The page sums up the groups as a count, which is one after this step.
        assertTrue(waitFor(() -> text(info, R.id.tv_groupInfo).equals("共1组"), 5000));
        info.finish();

        // The list now shows the customer under the new remark, so the customer is looked up by
        // that remark.
        CustomerInfoActivity again = CustomerSteps.openCustomer(home, "赵女士大客户一号");
        assertEquals("赵女士大客户一号", text(again, R.id.tv_remarkNameInfo));
        assertEquals("共1组", text(again, R.id.tv_groupInfo));
    }

    @Test
    public void theDescriptionTakesFiftyCharactersAndChatOrRecommendOpenTheChat() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerInfoActivity info = CustomerSteps.openCustomer(home, "周婷");
        info.findViewById(R.id.rl_describe).performClick();
        // Three repeats make a text well over fifty characters; the page keeps only its first
        // fifty.
        String sixty = "偏好短期稳健产品，每月定投两千元，关注养老规划。".repeat(3);
        typeInDialog(sixty);
        tapDialog("确定");
        assertTrue(waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(sixty.substring(0, 50), text(info, R.id.tv_describeInfo));

        info.findViewById(R.id.tv_suppot).performClick(); // 推荐
        // The recommend button is checked through the intent it fires, without running the chat
        // screen.
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is to be opened with chatToType 4 and the customer's id inside the
        // serialized MCustomer.
        assertEquals(4, chat.getIntExtra("chatToType", 0));
        assertEquals("50000003", ((MCustomer) chat.getSerializableExtra("chatTo")).customerId);

        // A fresh page instance is opened for the chat button.
        info = CustomerSteps.openCustomer(home, "周婷");
        info.findViewById(R.id.tv_talk).performClick(); // 聊天
        ChatActivity talk = next(ChatActivity.class, 5000);
        ((EditText) talk.findViewById(R.id.et_msg_send)).setText("周末有空聊聊吗");
        talk.findViewById(R.id.btn_send).performClick();
        // Finishing the chat returns to the home, so the chats tab can be read.
        talk.finish();
        CustomerSteps.view(home, R.id.rl_1).performClick(); // 聊天 tab
        ListView chats = (ListView) CustomerSteps.view(home, R.id.lv_chat_history);
        // the new chat's row with the message sent in it (not only a second row)
        assertTrue(waitFor(() -> chats.getAdapter().getCount() == 2 && "周末有空聊聊吗".equals(rowText(chats, 1, R.id.tv_content)), 5000));
        // Row 1 is the new conversation; row 0 holds the entry that was already listed.
        assertEquals("周婷", rowText(chats, 1, R.id.tv_name));
    }

    @Test
    public void tappingTheAvatarShowsItFullSize() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        // the list downloads the avatar into the file that the customer's page reads: its row shows
        // the avatar once the file is written in full
        CustomerSteps.view(home, R.id.rl_2).performClick();
        ListView customers = (ListView) CustomerSteps.view(home, R.id.lv_mine_custom);
        // Reads the row the list has drawn, so the check passes only once the list itself shows
        // the 16-pixel image.
        assertTrue(waitFor(() -> rowAvatarWidth(customers, "孙总") == 16, 10000));
        CustomerInfoActivity info = CustomerSteps.openCustomer(home, "孙总");
        // the sample avatar: a 16×16 PNG in one colour; the page shows it once its download is
        // written in full, and the user taps the avatar shown (the viewer reads the same file)
        ImageView head = (ImageView) info.findViewById(R.id.iv_customerHead);
        assertTrue(waitFor(() -> bitmapWidth(head) == 16, 10000));
        head.performClick();
        ChatMsgImageActivity viewer = next(ChatMsgImageActivity.class, 5000);
        ImageView image = (ImageView) viewer.findViewById(R.id.image);
        assertTrue(waitFor(() -> bitmapWidth(image) == 16, 10000));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel must have the sample colour, which shows the viewer displays the same
        // image and not just any 16-pixel bitmap.
        assertEquals(Color.rgb(200, 120, 60), shown.getPixel(8, 8));
    }

    /**
     * Builds the row at this position through the adapter and reads one of its labels.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The width of the avatar shown in the laid-out row of this customer; -1 while there is none. */
    private static int rowAvatarWidth(ListView list, String name) {
        // Walks only the list's current child views, so a customer who is not drawn also gives -1.
        // A child without a name label is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.textView1);
            if (shown != null && name.equals(shown.getText().toString()))
                return bitmapWidth((ImageView) row.findViewById(R.id.ivUserHeader1));
        }
        return -1;
    }

    /**
     * Gives -1 when there is no drawable or it is not a BitmapDrawable, so waits keep polling
     * until a bitmap is set.
     */
    private static int bitmapWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }
}
