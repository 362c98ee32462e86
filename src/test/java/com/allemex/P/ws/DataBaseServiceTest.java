/*
 * Robolectric tests for DataBaseService and the ChatCache step that moves chat history kept in
 * files into the IMMessages table. Each test installs the app support, sets
 * CacheManager.AppContext and records "userdatabase" through WriteToOrgInfo before it opens or
 * fills a database. After each test the signed-in user is reset to an empty MUser, so a uid set
 * here does not carry into other tests.
 */
package com.allemex.P.ws;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MUser;
import com.allemex.P.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataBaseServiceTest {

    @After
    public void logOut() {
        LoginUserCache.getInstance().userInfo = new MUser();
    }

    /** A kept reference to the user database stays on it while another caller opens the main database. */
    @Test
    public void aKeptUserDatabaseStaysOnIt() throws Exception {
        AppTestSupport.install();
        CacheManager.AppContext = RuntimeEnvironment.getApplication();
        DataBaseService.WriteToOrgInfo(CacheManager.AppContext, "userdatabase");
        DataBaseService userDatabase = DataBaseService.getInstance("userdatabase");
        // The default instance is opened between getting the named one and using it; the query
        // through the kept reference must still reach an IMMessages table, which is empty here.
        DataBaseService.getInstance();
        assertEquals(0, userDatabase.execSql("select * from IMMessages").size());
    }

    /** ChatCache moves the chat history of older versions into IMMessages through GetSqlInfo and Insert. */
    @Test
    public void oldChatHistoryIsInsertedWithItsValuesBound() throws Exception {
        AppTestSupport.install();
        CacheManager.AppContext = RuntimeEnvironment.getApplication();
        DataBaseService.WriteToOrgInfo(CacheManager.AppContext, "userdatabase");
        LoginUserCache.getInstance().userInfo = new MUser();
        LoginUserCache.getInstance().userInfo.uid = "sql-u1";
        File history = new File(FileUtils.getAppUserDataPath() + "__chatHistory.dat");
        File older = new File(FileUtils.getAppUserDataPath() + "__chatHistory_Pre.dat");
        // The first record uses the key messageId and status -1; the second uses MessageId, an
        // empty url, and content with an apostrophe and double quotes.
        Files.write(history.toPath(), ("[{\"messageId\":\"sql-m1\",\"senderId\":\"p2\",\"receiverId\":\"sql-u1\",\"mediaType\":1,"
                + "\"time\":1000,\"content\":\"你好\",\"status\":-1},"
                + "{\"MessageId\":\"sql-m2\",\"senderId\":\"sql-u1\",\"receiverId\":\"p2\",\"mediaType\":1,"
                + "\"time\":2000,\"content\":\"it's \\\"quoted\\\"\",\"url\":\"\",\"status\":0}]").getBytes(UTF_8));
        // The older file repeats sql-m1 with different content, to check that it adds no third row
        // and does not replace the first.
        Files.write(older.toPath(), "[{\"messageId\":\"sql-m1\",\"senderId\":\"p2\",\"receiverId\":\"sql-u1\",\"time\":1000,\"content\":\"older copy\"}]"
                .getBytes(UTF_8));

        ChatCache.getInstance().initData();

        ArrayList<ChatMessage> chat = ChatCache.getInstance().GetMessageHistoryByRowIndex(0, "p2");
        assertEquals(2, chat.size());
        assertEquals("sql-m1", chat.get(0).MessageId);
        assertEquals("你好", chat.get(0).content);
        // The stored status of -1 comes back as 1.
        assertEquals(1, chat.get(0).status);
        assertEquals(1, chat.get(0).mediaType);
        assertEquals("sql-m2", chat.get(1).MessageId);
        // The apostrophe and quotes come back unchanged, as they do only when values are bound
        // rather than written into the SQL text.
        assertEquals("it's \"quoted\"", chat.get(1).content);
        assertEquals(2000, chat.get(1).time);
        // The empty url from the file is read back as null.
        assertNull(chat.get(1).url);
        assertFalse(history.exists() || older.exists());
    }
}
