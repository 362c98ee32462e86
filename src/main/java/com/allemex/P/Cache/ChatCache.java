/*
 * Stores chat messages in the IMMessages table of the userdatabase database and keeps, per
 * conversation, a pair of sent and received counters in chatPingjiaMap, saved as a delimited
 * string through FinancialDatabaseManager. initData moves messages from three saved JSON history
 * files into the table, then replaces the counter map with the one parsed from its saved string.
 * addMsg saves a message, bumps the matching counter and persists the whole map. getIsShowPingjia
 * reads those counters and clearPingjia resets them. Most queries build SQL text with values
 * passed through quote, while refreshMsg binds messageId as an argument.
 */
package com.allemex.P.Cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.KeyValue;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.SqlInfo;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.ws.DataBaseService;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCache {
    /**
     * Name passed to DataBaseService.getInstance for every IMMessages query and write in this
     * class.
     */
    public static final String DATABASENAME_STRING = "userdatabase";
    /**
     * Page size used for the offset in GetMessageHistoryByRowIndex; that query's SQL writes limit
     * 10 itself, so the two must change together.
     */
    public static final int RowPageCount = 10;

    private static final String IMTable = "IMMessages";

    private static ChatCache chatCache = new ChatCache();
    /**
     * The key is two ids joined by a single '#' and the value is {sent, received}. Reads and
     * writes hold chatPingjiaMapLocker, except in ClearMapData.
     */
    private Map<String, int[]> chatPingjiaMap = new HashMap<String, int[]>();
    private Lock chatPingjiaMapLocker = new ReentrantLock();

    /**
     * These names are read through LoadUserData and are also used in GetArrayToJson to build the
     * path of the file deleted after import.
     */
    private String File_Name = "_chatHistory";
    private String Pre_File_Name = "_chatHistory_Pre";
    private String Last_Received_File_Name = "_chat_Last_Received";
    private String Ping_Jia_File_NameString = "_chat_ping_jia";

    public static synchronized ChatCache getInstance() {
        return chatCache;
    }

    public void ClearMapData() {
        chatPingjiaMap.clear();
    }

    public void initData() {
        try {
            Map<String, SqlInfo> messageMap = new HashMap<String, SqlInfo>();

            // Files are merged in this order, and GetArrayToJson keeps the first copy of each
            // messageId. On duplicates the main history therefore beats the Pre file, which beats
            // the last-received file.
            String json = FinancialDatabaseManager.getInstance().LoadUserData(File_Name, "");
            GetArrayToJson(json, messageMap, File_Name);

            json = FinancialDatabaseManager.getInstance().LoadUserData(Pre_File_Name, "");
            GetArrayToJson(json, messageMap, Pre_File_Name);

            json = FinancialDatabaseManager.getInstance().LoadUserData(Last_Received_File_Name, "");
            GetArrayToJson(json, messageMap, Last_Received_File_Name);

            if (messageMap.size() > 0) {
                // One batch insert for all collected rows, skipped when no file had data.
                DataBaseService.getInstance(DATABASENAME_STRING).Insert(IMTable, new ArrayList<SqlInfo>(messageMap.values()));
            }
            // 清空点评信息map
            ClearMapData();
            // 加载历史点评信息
            json = FinancialDatabaseManager.getInstance().LoadUserData(Ping_Jia_File_NameString, "");
            // With no saved string the map stays empty after the clear above; otherwise a newly
            // parsed map replaces it under the lock.
            if (json != null && json.length() > 0) {
                chatPingjiaMapLocker.lock();
                chatPingjiaMap = getPingjiaFromString(json);
                chatPingjiaMapLocker.unlock();
            }
        } catch (Exception e) {
            // The exception may come before lock() or after unlock(), and unlocking a
            // ReentrantLock this thread doesn't hold throws IllegalMonitorStateException, hence
            // the held check.
            unlockIfHeld();
            FoundationalTools.markException(e);
        }
    }

    private void GetArrayToJson(String json, Map<String, SqlInfo> map, String FileName) {
        try {
            if (json != null && json.length() > 0) {
                // A plain text replace over the whole JSON, so objects written with the key
                // MessageId are read as messageId.
                String newString = json.replace("MessageId", "messageId");
                JSONArray jsonArray = new JSONArray(newString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ArrayList<KeyValue> list = ChatMessage.getKeyValues(jsonObject);
                    String messageId = jsonObject.getString("messageId");
                    // Existing ids are not overwritten, which gives earlier files priority.
                    if (!map.containsKey(messageId)) {
                        map.put(messageId, DataBaseService.getInstance().GetSqlInfo(IMTable, list));
                    }
                }
                // The file is removed only after every element parsed; with FileName
                // "_chatHistory" the path ends in "__chatHistory.dat". If parsing throws, deletion
                // is skipped and the file is read again next time, while the ids already added to
                // the map stay.
                String filePath = FileUtils.getAppUserDataPath() + "_" + FileName + ".dat";
                if (FileUtils.isFileExist(filePath)) FileUtils.DeleteFile(filePath);
            }
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * 由存储的点评String转换成点评map
     */
    private Map<String, int[]> getPingjiaFromString(String str) {
        // key -- array ([0]sent count [1]received count)
        Map<String, int[]> data = new HashMap<String, int[]>();
        // Records take the form key¤sent¤received and are separated by @, so "u1#p1¤3¤7@" gives
        // key "u1#p1" → {3, 7}. split drops trailing empty pieces, and any piece without exactly
        // three fields is skipped.
        String[] array = str.split("@");
        if (array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                try {
                    String[] innerStrings = array[i].split("¤");
                    if (innerStrings.length == 3) {
                        // Each value is parsed as a double and truncated, so "5.0" and "5.9" both
                        // become 5. A bad number throws and is logged, losing only that record. A
                        // repeated key keeps its last record.
                        int[] valueArray = new int[]{(int) Double.parseDouble(innerStrings[1]), (int) Double.parseDouble(innerStrings[2])};
                        data.put(innerStrings[0], valueArray);
                    }
                } catch (Exception e) {
                    FoundationalTools.markException(e);
                }
            }
            return data;
        }
        return data;
    }

    /**
     * 排序获取所有的消息
     */
    public ArrayList<ChatMessage> GetMessageOrderByDate() {
        // The inner select takes keyIds that start with uid## or end with ##uid and returns one
        // messageId per keyId group. The outer select fetches those rows newest first.
        String sqlStr = "select * from IMMessages where messageid in( Select messageId From IMMessages where keyId like "
                + quote(getUserInfo().uid + "##%") + " or keyId like " + quote("%##" + getUserInfo().uid)
                + " group by keyId order by max(time)) order by time desc";
        List<JSONObject> list = DataBaseService.getInstance(DATABASENAME_STRING).execSql(sqlStr);

        ArrayList<ChatMessage> arrayList = new ArrayList<ChatMessage>();
        ChatMessage oneMessage = null;
        int xmInt = 0;
        if (list != null) {
            for (JSONObject json : list) {
                ChatMessage msg = ChatMessage.initWithArray(json);
                String customerId;
                // The other party is the receiver for messages this user sent and the sender
                // otherwise.
                if (msg.isMySendMsg()) {
                    customerId = msg.receiverId;
                } else {
                    customerId = msg.senderId;
                }
                msg.senderCustomer = CustomerCache.getInstance().GetCustomerById(customerId);
                if (msg.senderCustomer != null && msg.senderCustomer.nickName != null) {
                    if (msg.senderCustomer.nickName.equals("联盟客服[小盟]")) {
                        xmInt++;
                    }
                }
                // Messages with the fixed service nickname stay out of the list. When several
                // match, the last one assigned wins, which is the oldest in this time-descending
                // order.
                if (msg.senderCustomer != null && msg.senderCustomer.nickName != null
                        && msg.senderCustomer.nickName.equals("联盟客服[小盟]")) {
                    oneMessage = msg;
                } else {
                    arrayList.add(msg);
                }
            }
            // With no service conversation, a welcome message from sender "0" is built in memory
            // with a random id and the current time; it is not stored in the table.
            if (xmInt == 0) {
                // 没有和小盟聊过
                oneMessage = new ChatMessage();
                oneMessage.content = "欢迎来到理财联盟!使用中遇到任何问题，都可以来问我。";
                oneMessage.time = new Date().getTime();
                oneMessage.senderId = "0";
                oneMessage.MessageId = UUID.randomUUID().toString();
                oneMessage.status = 1;
                oneMessage.receiverId = LoginUserCache.getInstance().userInfo.uid;
                oneMessage.senderCustomer = CustomerCache.getInstance().GetCustomerById(oneMessage.senderId);
                if (oneMessage.senderCustomer == null) {
                    oneMessage.senderCustomer = BusinessHelper.getInstance().GetCustomerServicebyId(oneMessage.senderId);
                }
            }
            if (oneMessage != null) {
                // The service conversation, stored or built, always sits first. When the query
                // returns null the method returns an empty list with no welcome message.
                arrayList.add(0, oneMessage);
            }

        }
        return arrayList;
    }

    public boolean getIsShowPingjia(String plannerId) {
        String key = getUserInfo().uid + "#" + plannerId;
        boolean result = false;
        try {
            chatPingjiaMapLocker.lock();
            int[] pingjiaArray = chatPingjiaMap.get(key);
            if (pingjiaArray != null && pingjiaArray.length >= 2) {
                // Both counters must be at least 5: {5, 5} gives true and {5, 4} gives false, and
                // a missing key gives false. The 10000 values set by addMsg keep this true until
                // clearPingjia runs.
                if (pingjiaArray[0] > 4 && pingjiaArray[1] > 4) {
                    result = true;
                } else {
                    result = false;
                }
            }
            chatPingjiaMapLocker.unlock();
        } catch (Exception e) {
            chatPingjiaMapLocker.unlock();
        }
        return result;
    }

    /**
     * 清零点评数据
     */
    public void clearPingjia(String plannerId) {
        try {
            String key = getUserInfo().uid + "#" + plannerId;
            chatPingjiaMapLocker.lock();
            // Resets the key to {0, 0} rather than removing it, then writes the whole map out.
            chatPingjiaMap.put(key, new int[2]);
            chatPingjiaMapLocker.unlock();
            savePingJiaData();
        } catch (Exception e) {
            unlockIfHeld();
        }
    }

    public void RemoveFinancialMessage(String fid) {
        // Deletes every stored message sent to or from fid, then calls ReadChatMessageInterest on
        // RedPointCache for fid.
        DataBaseService.getInstance(DATABASENAME_STRING).delete(IMTable, " receiverId=" + quote(fid) + " or senderId=" + quote(fid));
        RedPointCache.getInstance().ReadChatMessageInterest(fid);
    }

    /**
     * 取历史消息
     */
    public ArrayList<ChatMessage> GetMessageHistoryByRowIndex(int rowIndex, String relateId) {
        ArrayList<ChatMessage> arrayResult = new ArrayList<ChatMessage>();
        String keyId = getUserInfo().uid + "##" + relateId;
        // rowIndex 0 covers the 10 newest messages, and rowIndex 2 starts at offset 20. The inner
        // query picks the page newest first and the outer query re-sorts it oldest first. Only
        // keyIds of the form uid##relateId are matched.
        int startIndex = rowIndex * RowPageCount;
        // 时间越小越久远
        List<JSONObject> jsonObjects = DataBaseService.getInstance(DATABASENAME_STRING).execSql(
                "select * from(select * from IMMessages where keyId=" + quote(keyId) + " order by time desc limit 10 Offset "
                        + startIndex + " ) a order by time ");
        for (JSONObject jsonObject : jsonObjects) {
            ChatMessage msg = ChatMessage.initWithArray(jsonObject);
            arrayResult.add(msg);
        }
        return arrayResult;
    }


    public ChatMessage getSendMsgWithId(String messageId) {
        JSONObject json = DataBaseService.getInstance(DATABASENAME_STRING).FindById(IMTable, " messageId=" + quote(messageId));
        // The lookup result, which is null when no row matches, is passed straight to
        // initWithArray.
        return ChatMessage.initWithArray(json);
    }


    public boolean isMsgReceived(String messageId) {
        JSONObject json = DataBaseService.getInstance(DATABASENAME_STRING).FindById(IMTable, " messageId=" + quote(messageId));
        // True when any row has this id, whatever its direction or status.
        return json != null;
    }


    public ChatMessage getLastChatItem(ChatMessage model) {
        JSONObject json = DataBaseService.getInstance(DATABASENAME_STRING).FindById(IMTable,
                " messageid =" + quote(model.parentId) + " and time>" + model.time + " ");
        return json != null ? ChatMessage.initWithArray(json) : null;
    }


    public void refreshMsgStatus(ChatMessage model) {
        refreshMsg(model);
    }

    public void deleteMsg(ChatMessage model) {
        DataBaseService.getInstance(DATABASENAME_STRING).delete(IMTable, " messageId=" + quote(model.MessageId));
    }

    private MUser getUserInfo() {
        return LoginUserCache.getInstance().userInfo;
    }

    private static String quote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside.
        // String.valueOf turns null into the text null, so a null value matches the literal
        // 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    private String getMapKey(ChatMessage msg) {
        // Orders the ids as sender then receiver for own messages and receiver then sender
        // otherwise, so both directions of one conversation share a key. The keyId in addMsg uses
        // the same order with "##".
        return msg.isMySendMsg()
                ? (msg.senderId + "#" + msg.receiverId)
                : (msg.receiverId + "#" + msg.senderId);
    }


    public void addMsg(ChatMessage model) {
        try {
            // 构造KeyId
            if (model.isMySendMsg()) {
                model.keyId = model.senderId + "##" + model.receiverId;
            } else {
                model.keyId = model.receiverId + "##" + model.senderId;
            }
            JSONObject json = DataBaseService.getInstance(DATABASENAME_STRING).FindById(IMTable, " messageId=" + quote(model.MessageId));
            // Deleting an existing row with the same messageId first makes Save act as a replace,
            // so the id is stored once.
            if (json != null && json.getString("messageId") != null) {
                DataBaseService.getInstance(DATABASENAME_STRING).delete(IMTable, " messageId=" + quote(model.MessageId));
            }
            DataBaseService.getInstance(DATABASENAME_STRING).Save(IMTable, model.ModelToJson());
            String key = getMapKey(model);

            chatPingjiaMapLocker.lock();
            int[] pingjiaArray = new int[]{0, 0};
            // A new conversation starts at {0, 0}. The stored array is then updated in place, so
            // the put below stores back the same array.
            if (!chatPingjiaMap.containsKey(key)) {
                chatPingjiaMap.put(key, pingjiaArray);
            }
            pingjiaArray = chatPingjiaMap.get(key);
            // 点评数据
            if (model.isMySendMsg()) {// 增加计数
                // 发送产品，点评信息不再清除
                boolean isInsterest = false;
                // For media types 6 and 4, content whose second @-separated field is "1", such as
                // "abc@1@x", sets both counters to 10000 instead of counting.
                if (model.mediaType == 6 || model.mediaType == 4) {
                    String[] arrayList = model.content.split("@");
                    if (arrayList.length > 1 && arrayList[1].toString().equals("1")) {
                        isInsterest = true;
                    }
                }
                if (isInsterest) {
                    pingjiaArray[0] = 10000;
                    pingjiaArray[1] = 10000;
                } else {
                    pingjiaArray[0] = pingjiaArray[0] + 1;
                }
            } else {
                // Received messages bump only the second counter, and sent ones only the first.
                pingjiaArray[1] = pingjiaArray[1] + 1;
            }
            // 数据重新添加
            chatPingjiaMap.put(key, pingjiaArray);
            chatPingjiaMapLocker.unlock();
            // Runs after the lock is released; savePingJiaData takes the lock again to serialise.
            savePingJiaData();
        } catch (Exception e) {
            FoundationalTools.markException(e);
            unlockIfHeld();
        }
    }

    private void savePingJiaData() {
        try {
            chatPingjiaMapLocker.lock();
            // Only serialising holds the lock; the file write happens after unlock.
            String newDataString = getPingJiaStringFromMessageDic(chatPingjiaMap);
            chatPingjiaMapLocker.unlock();
            FinancialDatabaseManager.getInstance().SaveData(newDataString, Ping_Jia_File_NameString, "");
        } catch (Exception e) {
            unlockIfHeld();
        }
    }

    private void unlockIfHeld() {
        // The cast holds because the field is always created as a ReentrantLock.
        if (((ReentrantLock) chatPingjiaMapLocker).isHeldByCurrentThread()) {
            chatPingjiaMapLocker.unlock();
        }
    }

    /**
     * 点评数据转成存储格式: key¤[0]¤[1]@
     */
    private String getPingJiaStringFromMessageDic(Map<String, int[]> dic) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = dic.keySet().iterator();
        while (iterator.hasNext()) {
            String keyString = iterator.next();
            int[] array = dic.get(keyString);
            stringBuilder.append(keyString);
            stringBuilder.append("¤");
            // {"u1#p1": {3, 7}} becomes "u1#p1¤3¤7@", the form getPingjiaFromString reads back.
            // Entry order follows HashMap iteration.
            stringBuilder.append(array[0]);
            stringBuilder.append("¤");
            stringBuilder.append(array[1]);
            stringBuilder.append("@");
        }
        return stringBuilder.toString();
    }


    /**
     * 更新消息状态。
     *
     * @param model 消息
     */
    public void refreshMsg(ChatMessage model) {
        try {
            ContentValues json = new ContentValues();
            // Only the status column changes, and messageId is bound as a selection argument
            // rather than quoted into the SQL. Failures are logged and otherwise ignored.
            json.put("status", model.status);
            DataBaseService.getInstance(DATABASENAME_STRING).Update(IMTable, json, "messageId=?", new String[]{model.MessageId});
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }
    }
}
