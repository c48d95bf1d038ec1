/*
 * Gson model of a custom message's JSON extra: an event_type number plus a msg_content object with
 * notifyTitle and notifyMsg. JiguangReceiver reads the type to pick a handler and the title and
 * text to build a notification.
 */
package com.dortabex.JPush;

import com.google.gson.annotations.SerializedName;

public class JpushMessageData<T> {
    @SerializedName("msg_content")
    msg_content msg_content;
    @SerializedName("event_type")
    int event_type = 0;

    /**
     * Converts the stored number on every call. A JSON without event_type leaves the initial 0,
     * which yields OTHER, and an unlisted number yields null.
     */
    public JpushManager.JpushEventType getEvent_type() {
        return JpushManager.JpushEventType.fromId(event_type);
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public JpushMessageData<T>.msg_content getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(JpushMessageData<T>.msg_content msg_content) {
        this.msg_content = msg_content;
    }

    public class msg_content {
        @SerializedName("notifyMsg")
        String notifyMsg = "";
        @SerializedName("notifyTitle")
        String notifyTitle = "";

        public String getNotifyTitle() {
            return notifyTitle;
        }

        public void setNotifyTitle(String notifyTitle) {
            this.notifyTitle = notifyTitle;
        }

        public String getNotifyMsg() {
            return notifyMsg;
        }

        public void setNotifyMsg(String notifyMsg) {
            this.notifyMsg = notifyMsg;
        }
    }
}
