/*
 * Holds one JPush message as plain public fields that other code fills and reads directly. Both
 * constructors set every field: the no-argument one to 0 or the empty string, and the full one to
 * the values passed in. toString turns the message into JSON text keyed by the field names.
 */
package com.allemex.P.jpush;

import org.json.JSONObject;

/**
 * 将极光推送的消息转存为一个类
 */
public class JpushMessage
{
    public int id = 0;
    public int msg_type = 0;
    public String msg_infotype="";
    public String msg_id = "";
    public String msg_content_type = "";
    public String msg_extra = "";
    public String msg_title = "";
    public String msg_alert_message = "";
    public String msg_richpush_filepath = "";
    public String msg_richpush_filetype = "";
    public int msg_notification_id = 0;
    public String msg_rechpush_htmlpath = "";
    public String msg_rechpush_htmlres = "";
    public String update_time = "";

    /**
     * Uses the same 0 and empty-string defaults as the field declarations, so a blank message has
     * no null strings.
     */
    public JpushMessage()
    {
        this.id = 0;
        this.msg_id = "";
        this.msg_notification_id = 0;
        this.msg_type = 0;
        this.msg_infotype="";
        this.msg_content_type = "";
        this.msg_extra = "";
        this.msg_title = "";
        this.msg_alert_message = "";
        this.msg_richpush_filepath = "";
        this.msg_richpush_filetype = "";
        this.msg_rechpush_htmlpath = "";
        this.msg_rechpush_htmlres = "";
        this.update_time = "";
    }

    /**
     * The argument order differs from the field order: title, alert and then extra follow
     * content_type here. Strings are stored as given, so a null argument stays null.
     */
    public JpushMessage(int messageId, String msgid,
                        int notification_id,int type,String infotype, String content_type, String title, String alert_message, String extra,
                        String richpush_filepath,String richpush_filetype,

                        String rechpush_htmlpath, String rechpush_htmlres, String updateTime)
    {
        this.id = messageId;
        this.msg_id = msgid;
        this.msg_notification_id = notification_id;
        this.msg_type = type;
        this.msg_infotype=infotype;
        this.msg_content_type = content_type;
        this.msg_title = title;
        this.msg_alert_message = alert_message;
        this.msg_extra = extra;
        this.msg_richpush_filepath = richpush_filepath;
        this.msg_richpush_filetype = richpush_filetype;

        this.msg_rechpush_htmlpath = rechpush_htmlpath;
        this.msg_rechpush_htmlres = rechpush_htmlres;
        this.update_time = updateTime;
    }

    /**
     * Builds a JSON object whose keys match the field names, but id, msg_infotype and update_time
     * are left out. Keys put before any exception still appear in the returned text.
     */
    @Override
    public String toString()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("msg_type", msg_type);
            jsonObject.put("msg_id", msg_id);
            jsonObject.put("msg_content_type", msg_content_type);
            jsonObject.put("msg_extra", msg_extra);
            jsonObject.put("msg_title", msg_title);
            jsonObject.put("msg_alert_message", msg_alert_message);
            jsonObject.put("msg_richpush_filepath", msg_richpush_filepath);
            jsonObject.put("msg_richpush_filetype", msg_richpush_filetype);
            jsonObject.put("msg_notification_id", msg_notification_id);
            jsonObject.put("msg_rechpush_htmlpath", msg_rechpush_htmlpath);
            jsonObject.put("msg_rechpush_htmlres", msg_rechpush_htmlres);
        } catch (Exception e)
        {

        }
        return jsonObject.toString();
    }
}
