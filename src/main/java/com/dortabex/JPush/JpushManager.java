/*
 * Starts the JPush SDK with debug logging off and keeps the given context in a static field. It
 * also defines the numeric event types that pushed custom messages carry, which JpushMessageData
 * maps back to enum values.
 */
package com.dortabex.JPush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JpushManager {
    static Context app;

    public static void init(Context context) {
        app = context;
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

    }

    public enum JpushEventType {
        OTHER(0),
        UPLOAD(1),
        MESSAGE(2);

        private int mValue;
        JpushEventType(int _value) {
            mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the values. An unlisted id such as 7 returns null, and
         * JpushMessageData.getEvent_type passes that null on to its callers.
         */
        public static JpushEventType fromId(int id) {
            for (JpushEventType type : JpushEventType.values()) {
                if (type.getValue() == id) {
                    return type;
                }
            }
            return null;
        }
    }
}
