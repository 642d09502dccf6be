/*
 * Serializable holder for one parsed push message: shared JSON key names, display fields, the ack
 * payload mPushInfo posted by reportArrive, the id mPushId used to drop repeats, and a badge
 * count. Title and body live both in plain fields and in an optional nested Content; the getters
 * prefer the plain field and fall back to Content, and the setters write both.
 */
package com.kwai.common.push;

import android.text.TextUtils;

import java.io.Serializable;

/**
     * 包含字段：
     * 1、厂商平台透传自定义字段
     * 2、通知栏标题和内容
     * 3、通知栏点击处理动作Key
     * 4、统一的表态字段内容，用于通知栏显示
     * 5、点击跳转的跳转地址
     * 6、pushId,服务端给的统一的服务端Id
     */
    public class PushMessageData implements Serializable {

        /**
         * Fixed serialVersionUID keeps serialized instances readable as long as the field layout
         * stays compatible.
         */
        private static final long serialVersionUID = -4846666714020969597L;

        public static final String CLICK_PAYLOAD = "click_payload";
        public static final String PUSH_ID = "push_msg_id";
        public static final String ID = "id";
        public static final String URI = "uri";
        public static final String TITLE = "title";
        public static final String PUSH_CONTENT = "push_notification";
        public static final String BODY = "body";
        public static final String SERVER_KEY = "server_key";
        public static final String SOUND = "sound";
        public static final String PUSH_BADGE = "push_badge";
        public static final String PUSH_BACK = "push_back";

        protected Content mPushContent;
        //统一自定义格式消息
        public String mId;
        public String mUri;
        protected String mTitle;
        protected String mBody;
        public String mSound;
        public String mServerKey;

        public String mPushInfo;
        /**
         * -1 means no badge count; savePush only changes the badge for values of 0 or more.
         */
        public int mBadgeCount = -1;
        public String mOriginContent;


        //是否透传
        public boolean mPayloadToPushChannel;
        //透传消息字符串
        public String mPayloadJson = "";
        //透传消息PushId
        public String mPushId;


        /**
         * An empty plain body falls back to Content's body, which may itself be null.
         */
        public String getBody() {
            if (TextUtils.isEmpty(mBody) && mPushContent != null) {
                return mPushContent.mBody;
            }
            return mBody;
        }

        /**
         * Builds Content from the plain fields on first call, so later setTitle and setBody keep
         * both copies in step; a Content set earlier is returned as it is.
         */
        public Content getPushContent() {
            if (mPushContent == null) {
                mPushContent = new Content();
                mPushContent.mTitle = mTitle;
                mPushContent.mBody = mBody;
            }
            return mPushContent;
        }

        public String getTitle() {
            if (TextUtils.isEmpty(mTitle) && mPushContent != null) {
                return mPushContent.mTitle;
            }
            return mTitle;
        }

        /**
         * Writes both copies so getBody and getPushContent agree; with no Content only the plain
         * field changes.
         */
        public void setBody(String body) {
            if (mPushContent != null) {
                mPushContent.mBody = body;
            }
            mBody = body;
        }

        /**
         * Replaces Content without touching mTitle or mBody, so non-empty plain values still win
         * in the getters.
         */
        public void setPushContent(Content pushContent) {
            mPushContent = pushContent;
        }

        public void setTitle(String title) {
            if (mPushContent != null) {
                mPushContent.mTitle = title;
            }
            mTitle = title;
        }


        @Override
        public String toString() {
            return "PushMessageData{" +
                    "mPayloadJson='" + mPayloadJson + '\'' +
                    ", mPushId='" + mPushId + '\'' +
                    ", mPushContent=" + mPushContent +
                    ", mPayloadToPushChannel=" + mPayloadToPushChannel +
                    ", mId='" + mId + '\'' +
                    ", mUri='" + mUri + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    ", mBody='" + mBody + '\'' +
                    ", mSound='" + mSound + '\'' +
                    ", mServerKey='" + mServerKey + '\'' +
                    ", mPushInfo='" + mPushInfo + '\'' +
                    ", mBadgeCount=" + mBadgeCount +
                    '}';
        }


        /**
         * Nested title and body pair, itself Serializable so the outer object can be serialized
         * with it.
         */
        public static class Content implements Serializable {
            public String mTitle;
            public String mBody;
        }
    }
