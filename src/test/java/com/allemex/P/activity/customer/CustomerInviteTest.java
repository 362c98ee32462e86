/*
 * Covers adding and inviting customers from the phone's contacts. A contacts provider returns five
 * fixed entries, and the add-customer screen is opened before each test. The tests check which
 * contacts can be added or invited, the single and batch SMS intents and the WeChat share request.
 * Robolectric registers the provider under the contacts authority so the app's contact queries
 * reach it. WXAPIFactory.sentMessages records the share requests sent.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.customer.CustomerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;
import com.allemex.P.module.helper.ShareStrHelper;
import com.allemex.P.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerInviteTest {
    /** The phone's address book: name, number, sort key. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, selection and sort and returns the same five rows for any query.
            // Values fill columns by position, so the projection the app asks for must list name,
            // number and sort key in that order.
            MatrixCursor c = new MatrixCursor(projection);
            // The numbers come in mixed formats, with spaces, a country prefix and dashes, so each
            // must be read past its formatting.
            c.addRow(new Object[] {"吴刚", "138 4444 5555", "WU GANG"});
            // This contact is expected to show as already added, so its number must match a
            // customer despite the prefix and dashes.
            c.addRow(new Object[] {"赵敏", "+86 135-1111-2222", "ZHAO MIN"});
            c.addRow(new Object[] {"李雷", "13987654321", "LI LEI"});
            c.addRow(new Object[] {"韩梅梅", "13900001111", "HAN MEIMEI"});
            // This landline entry is left out of the lists the tests expect, which show four
            // names.
            c.addRow(new Object[] {"物业", "010-66668888", "WU YE"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The add-customer screen, opened afresh before each test.
     */
    private AddCustomerActivity add;

    @Before
    public void openAddCustomer() throws Exception {
        // Registers the provider before sign-in, so every contact read after this point gets these
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        // The home's header button opens the add-customer screen.
        CustomerSteps.view(home, R.id.iv_right1).performClick();
        add = next(AddCustomerActivity.class, 5000);
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /** Taps a row of the add-customer screen once it takes room on the screen, as a user sees it. */
    private void tapRow(String label) {
        // Waits until the label is among the screen's visible texts, then taps it by label as a
        // user would.
        assertTrue(waitFor(() -> AppTestSupport.texts(add).contains(label), 5000));
        AppTestSupport.tap(add, label);
    }

    private static View button(ListView list, int i, int id) {
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    @Test
    public void theAddressBookOffersToAddRegisteredCustomersAndToInviteTheOthers() {
        add.findViewById(R.id.il_address_book).performClick();
        AddFromAddressListActivity book = next(AddFromAddressListActivity.class, 5000);
        ListView list = (ListView) book.findViewById(R.id.lv_add_from_address_book);
        assertTrue(waitFor(() -> rows(list, R.id.tv_invite).contains("添加"), 5000));
        // Rows are ordered by sort key, HAN, LI, WU, ZHAO, with the landline entry absent.
        assertEquals(List.of("韩梅梅", "李雷", "吴刚", "赵敏"), rows(list, R.id.tv_name));
        // Each row's action follows its contact's state: two SMS invites, one add and one already
        // added.
        assertEquals(List.of("短信邀请", "短信邀请", "添加", "已添加"), rows(list, R.id.tv_invite));

        // Tapping add on the third row changes its label to 已添加 once the request completes.
        button(list, 2, R.id.tv_invite).performClick();
        assertTrue(waitFor(() -> rows(list, R.id.tv_invite).get(2).equals("已添加"), 5000));
        button(list, 1, R.id.tv_invite).performClick();
        Intent sms = shadowOf(book).getNextStartedActivity();
        // The number goes into the smsto URI exactly as stored: 13987654321.
        assertEquals("smsto:13987654321", sms.getDataString());
        assertEquals(ShareStrHelper.smsStr(), sms.getStringExtra("sms_body"));
        // After an invite, the same row shows a visible state label.
        TextView invited = (TextView) button(list, 1, R.id.tv_state);
        assertEquals(View.VISIBLE, invited.getVisibility());
        assertEquals("已邀请", invited.getText().toString());
        book.finish();

        // The added contact appears in the customer cache under its number with the spaces
        // removed: 138 4444 5555 becomes 13844445555.
        assertTrue(waitFor(() -> com.allemex.P.Cache.CustomerCache.getInstance().IsCustomerExist("13844445555") != null, 5000));
    }

    @Test
    public void aBatchSmsInvitationGoesToEveryTickedContact() {
        tapRow("批量短信邀请");
        SMSInviteActivity page = next(SMSInviteActivity.class, 5000);
        ListView list = (ListView) page.findViewById(R.id.lv_sms_customer);
        // Waits until both the rows and their states have loaded.
        assertTrue(waitFor(() -> rows(list, R.id.tv_invite).contains("已添加") && rows(list, R.id.tv_name).size() == 4, 5000));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3); // 赵敏 is a customer already: no tick
        // Two ticks count, so the button reads 邀请(2).
        assertEquals("邀请(2)", text(page, R.id.tv_invite_sms));
        page.findViewById(R.id.tv_invite_sms).performClick();
        Intent sms = shadowOf(page).getNextStartedActivity();
        // The numbers are joined with a semicolon in list order, the first row's before the
        // second's.
        assertEquals("smsto:13900001111;13987654321", sms.getDataString());
        // Sending clears the ticks, so the count returns to zero.
        assertEquals("邀请(0)", text(page, R.id.tv_invite_sms));
    }

    @Test
    public void aWeChatInvitationSharesTheDownloadLink() {
        // The recorded list is static and outlives a test, so it is cleared before the tap.
        WXAPIFactory.sentMessages.clear();
        tapRow("批量微信邀请");
        // Waits for the activity that sends the request, then polls the recorded list for the
        // send.
        next(WXEntryActivity.class, 5000);
        assertTrue(waitFor(() -> !WXAPIFactory.sentMessages.isEmpty(), 5000));
        SendMessageToWX.Req req = WXAPIFactory.sentMessages.get(0);
        // The request goes to a single chat session and carries the download link and the same
        // text as the SMS invite.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(ShareStrHelper.C_DOWN_LOAD_URL(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(ShareStrHelper.smsStr(), req.message.description);
    }
}
