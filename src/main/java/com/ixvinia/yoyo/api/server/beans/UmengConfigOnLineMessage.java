/*
 * Models an online configuration message: a list of URL entries keyed by channel ids, an optional
 * splash-screen background change and an optional notification list. Each URL entry packs several
 * addresses into one ";"-separated string, and the three URL getters pick the first entry whose
 * channel list contains the given id and return one position from it: 0 for the server, 1 for the
 * base image address and 2 for the resource address. Splash start and end times are held as
 * strings and parsed on read.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UmengConfigOnLineMessage extends JSONMessageUtil.BasicJSONMessage {

    /**
     * Scanned in order by the URL getters, so when several entries list the same channel id the
     * earliest one wins.
     */
    private List<UrlDataItem> urlData = new ArrayList<UrlDataItem>();
    private ChangeSplashBgMessage changeSplashBgMsg = null;
    private NotificationMessageDataList notificationDataList;

    public NotificationMessageDataList getNotificationDataList() {
        return notificationDataList;
    }

    public void setNotificationDataList(NotificationMessageDataList notificationDataList) {
        this.notificationDataList = notificationDataList;
    }

    /**
     * Returns null when no entry lists channelId; with urls "a;b;c" a matching entry yields "a".
     */
    public String getServerUrl(String channelId) {
        String url = null;
        for (UrlDataItem item : urlData) {
            if (item.hasUrlInfo(channelId)) {
                url = item.urls.split(";")[0];
                break;
            }
        }
        return url;
    }

    public String getBaseImageUrl(String channelId) {
        String url = null;
        for (UrlDataItem item : urlData) {
            if (item.hasUrlInfo(channelId)) {
                // Needs at least two ";"-separated parts in the matching entry's urls; "a;b;c"
                // gives "b".
                url = item.urls.split(";")[1];
                break;
            }
        }
        return url;
    }

    public String getResourceUrl(String channelId) {
        String url = null;
        for (UrlDataItem item : urlData) {
            if (item.hasUrlInfo(channelId)) {
                // Needs at least three parts in urls; "a;b;c" gives "c".
                url = item.urls.split(";")[2];
                break;
            }
        }
        return url;
    }

    public ChangeSplashBgMessage getChangeSplashBgMsg() {
        return changeSplashBgMsg;
    }

    public void setChangeSplashBgMsg(ChangeSplashBgMessage changeSplashBgMsg) {
        this.changeSplashBgMsg = changeSplashBgMsg;
    }

    public void setUrlData(List<UrlDataItem> urlData) {
        this.urlData = urlData;
    }

    public static class ChangeSplashBgMessage extends JSONMessageUtil.BasicJSONMessage {
        /**
         * One formatter shared by every instance and used by both date getters.
         */
        private static final SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        private String splashCoverUrl;
        private String startDate;
        private String endDate;
        /**
         * Display time defaults to one second when the message gives none.
         */
        private int splashShowDurationInSeconds = 1;

        public String getSplashCoverUrl() {
            return splashCoverUrl;
        }

        public void setSplashCoverUrl(String splashCoverUrl) {
            this.splashCoverUrl = splashCoverUrl;
        }

        /**
         * Falls back to the current time when startDate does not match the pattern, so a malformed
         * start makes the splash window appear already begun.
         */
        public Date getStartDate() {
            Date date = null;
            try {
                date = sd.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            return date;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            Date date = null;
            try {
                date = sd.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            return date;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getSplashShowDurationInSeconds() {
            return splashShowDurationInSeconds;
        }

        public void setSplashShowDurationInSeconds(int splashShowDurationInSeconds) {
            this.splashShowDurationInSeconds = splashShowDurationInSeconds;
        }
    }

    /**
     * Pairs a ";"-separated urls string with a ";"-separated channelIds string; both fields are
     * package-private and read directly by the outer class's URL getters.
     */
    public static class UrlDataItem {
        String urls;
        String channelIds;

        public UrlDataItem(String urls, String channelIds) {
            this.urls = urls;
            this.channelIds = channelIds;
        }

        /**
         * channelIds holds ";"-separated ids, and channelId must equal one of them: "12" does not
         * match channelIds "112;13".
         */
        public boolean hasUrlInfo(String channelId) {
            return Arrays.asList(channelIds.split(";")).contains(channelId);
        }
    }
}
