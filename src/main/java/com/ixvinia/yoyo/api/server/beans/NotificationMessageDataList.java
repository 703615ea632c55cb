/*
 * Holds a list of notification messages parsed from JSON, each with an id, title, end-of-show
 * time, background image, text and click action. The end time is kept as the raw string and parsed
 * into a Date only when read, and equality between messages is decided by id alone, which lets
 * callers replace or de-duplicate stored messages by id.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationMessageDataList extends JSONMessageUtil.BasicJSONMessage {
    /**
     * Final and created eagerly, so the list is never null; callers edit it in place rather than
     * replacing it.
     */
    private final List<NotificationMessage> msgDataList = new ArrayList<NotificationMessage>();

    public List<NotificationMessage> getMsgDataList() {
        return msgDataList;
    }

    public static class NotificationMessage extends JSONMessageUtil.BasicJSONMessage {
        //通知的ID
        private long id;
        private String title;
        private String endShowDate;
         //通知的背景图
        private String bgUrl;
        //自定义的通知信息
        private String txtMsgContent;
        //点击通知需要执行的动作
        private String doClickUrl;

        public String getTxtMsgContent() {
            return txtMsgContent;
        }

        public void setTxtMsgContent(String txtMsgContent) {
            this.txtMsgContent = txtMsgContent;
        }

        public String getDoClickUrl() {
            return doClickUrl;
        }

        public void setDoClickUrl(String doClickUrl) {
            this.doClickUrl = doClickUrl;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        /**
         * Parses the stored string with the pattern "yyyy/MM/dd HH:mm" in local time; text in
         * another layout, such as one using dashes, is logged and replaced by the current time, so
         * the message looks as if it ends now.
         */
        public Date getEndShowDate() {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = null;
            try {
                date = sd.parse(endShowDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            return date;
        }

        public void setEndShowDate(String endShowDate) {
            this.endShowDate = endShowDate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }


        /**
         * Two messages are equal when their ids match, whatever their other fields; a list's
         * removeAll relies on this to drop an older copy of a message with the same id.
         */
        @Override
        public boolean equals(Object o) {
            boolean flag = true;
            if(o != this){
                NotificationMessage msg = (NotificationMessage) o;
                if(msg.id != this.id){
                    flag = false;
                }
            }
            return flag;
        }

    }
}
