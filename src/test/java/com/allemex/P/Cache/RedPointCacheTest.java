package com.allemex.P.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Model.MUser;
import com.allemex.P.ws.FinancialDatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedPointCacheTest {

    @After
    public void logOut() {
        RedPointCache.getInstance().ClearMapData();
        LoginUserCache.getInstance().userInfo = new MUser();
    }

    @Test
    public void readDotsGoAndTheRestComeBackForTheSameUserOnly() {
        FinancialDatabaseManager.getInstance().StartWorking();
        RedPointCache dots = RedPointCache.getInstance();
        login("u1");
        dots.InitData();
        dots.AddChatMessage("m1", "c1");
        dots.AddChatMessage("m2", "c1");
        dots.AddChatMessage("m3", "c2");
        dots.AddNewCustomer("c3");
        dots.AddNewCustomer("c4");
        dots.ReadChatMessageInterest("c2");
        dots.ReadCustomerInterest("c4");
        assertTrue(dots.IsRedPointChatMessage("c1") && !dots.IsRedPointChatMessage("c2"));
        assertTrue(dots.IsRedPointCustomer("c3") && !dots.IsRedPointCustomer("c4"));
        // MainLeftMenuActivity shows the dot only for exactly an ArrayList
        assertEquals(ArrayList.class, dots.getChatInterestRedPointList().getClass());
        assertEquals(List.of("c1"), dots.getChatInterestRedPointList());
        assertEquals(List.of("c3"), dots.getCustomerRedPointCustomerIdList());

        // the store is written by the worker thread; wait for the last state
        assertTrue(AppTestSupport.waitFor(() -> {
            String s = FinancialDatabaseManager.getInstance().LoadUserData("RedPoint", "u1");
            return s != null && s.contains("c3") && !s.contains("c2") && !s.contains("c4");
        }, 5000));
        login("u2");
        dots.InitData();
        assertTrue(dots.getChatInterestRedPointList().isEmpty());
        assertFalse(dots.IsRedPointCustomer("c3"));
        login("u1");
        dots.InitData();
        assertEquals(List.of("c1"), dots.getChatInterestRedPointList());
        assertEquals(List.of("c3"), dots.getCustomerRedPointCustomerIdList());
    }

    private static void login(String uid) {
        LoginUserCache.getInstance().userInfo = new MUser();
        LoginUserCache.getInstance().userInfo.uid = uid;
    }
}
