/*
 * Wraps the app's private "miyou" SharedPreferences file and gives typed access to flags, counters
 * and cached server messages. Every write goes through the one Editor made in the constructor and
 * is committed at once, so values are on disk when a setter returns. Splash background and
 * notification data are stored as JSON strings: the getters parse them back into beans, and the
 * notification methods read the list, merge or prune it by end time, and write it back, storing an
 * empty string when nothing is left.
 */
package com.ixvinia.yoyo.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.NotificationMessageDataList;
import com.ixvinia.yoyo.api.server.beans.UmengConfigOnLineMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppSharedReference {

    private static final String appPrefs = "miyou";
    private static final int MODE = Context.MODE_PRIVATE;

    private SharedPreferences sp;
    /**
     * Obtained once and reused for every write; each put method commits right after its single
     * change.
     */
    private SharedPreferences.Editor editor;

    public AppSharedReference(Context ctx) {
        sp = ctx.getSharedPreferences(appPrefs, MODE);
        editor = sp.edit();
    }

    public int getTryCountRetains(){
        // Reads 1 when no count has been stored yet.
        return sp.getInt("try_count", 1);
    }

    public void setTryCountRetains(int val){
        putInt("try_count", val);
    }

    public boolean adRemovedFlag(){
        return getBoolean("ad_remove_flag", false);
    }

    public void setAdRemoveFlag(boolean val){
        putBoolean("ad_remove_flag", val);
    }

    public boolean isFirstRun(){
        return getBoolean("is_first_run", true);
    }

    public void setFirstRun(boolean isFirstRun){
        putBoolean("is_first_run",isFirstRun);
    }

    public boolean isShowActivated(){
        return getBoolean("is_show_activated", false);
    }

    public void setShowActivated(boolean val){
        putBoolean("is_show_activated", val);
    }

    public SharedPreferences getSharedPreferences(){
        return sp;
    }

    /**
     * Only this write method returns commit's success flag; the other put methods drop it.
     */
    public boolean putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultBool) {
        return sp.getBoolean(key, defaultBool);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultVal) {
        // A missing key returns defaultVal; if the read throws, for example because the key holds
        // a non-string value, the method returns "" instead of the default.
        String getStr = "";
        try {
            getStr = sp.getString(key, defaultVal);
        } catch (Exception ex) {
        }
        return getStr;
    }

    public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as 0, with no caller-supplied default.
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0.0f);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean isApplicationActived(){
        return sp.getBoolean("app_activied", true);
    }

    public void setApplicationActived(boolean isVal){
        putBoolean("app_activied",isVal);
    }

    /**
     * Returns null when no JSON is stored, it is empty, or it fails to parse.
     */
    public UmengConfigOnLineMessage.ChangeSplashBgMessage getSplashBg() {
        String msg = getString("change_splash_msg", null);
        UmengConfigOnLineMessage.ChangeSplashBgMessage message = null;
        if(!StringUtil.isNullOrEmpty(msg)){
            try{
                message = (UmengConfigOnLineMessage.ChangeSplashBgMessage) JSONMessageUtil.parse(msg,UmengConfigOnLineMessage.ChangeSplashBgMessage.class);
            }catch(Exception e){
            }
        }
        return message;
    }

    public void setChangeSplashBgMessage(UmengConfigOnLineMessage.ChangeSplashBgMessage msg){
        if(msg != null){
            putString("change_splash_msg",msg.getJSONString());
        }else{
            // A null value in putString has the same effect as removing the key, so getSplashBg
            // then returns null.
            putString("change_splash_msg",null);
        }
    }

    /**
     * Gives back the stored list as is, including expired messages; any exception while parsing or
     * reading the list yields a new empty list instead.
     */
    public List<NotificationMessageDataList.NotificationMessage> getNotificationMessages(){
        String msg = getString("notification_msg_list", null);
        List<NotificationMessageDataList.NotificationMessage> msgDataList = null;
        try{
            NotificationMessageDataList data = (NotificationMessageDataList) JSONMessageUtil.parse(msg, NotificationMessageDataList.class);
            msgDataList = data.getMsgDataList();
        }catch (Exception e){
            msgDataList = new ArrayList<NotificationMessageDataList.NotificationMessage>();
        }
        return msgDataList;
    }

    /**
     * Drops messages whose end time has passed and writes the rest back; it does nothing when the
     * key is missing or empty, and stores "" when the JSON cannot be parsed or no message
     * survives.
     */
    public void upateNotificationMessages(){
        String msg = getString("notification_msg_list", null);
        NotificationMessageDataList data = null;
        if(!StringUtil.isNullOrEmpty(msg)){
            try{
                data = (NotificationMessageDataList) JSONMessageUtil.parse(msg, NotificationMessageDataList.class);
            }catch(Exception e){
            }

            if(data != null){
                Date now = new Date();
                List<NotificationMessageDataList.NotificationMessage> msgs = data.getMsgDataList();
                // Stepping i back after a removal keeps the next message from being skipped: with
                // two expired messages, removing index 0 shifts the second to index 0, and i goes
                // to -1 then 0 so it is checked too.
                for(int i = 0;i < msgs.size(); i++){
                    // A message whose end time fails to parse gets a Date made after now, so
                    // now.after returns false and the message is kept.
                    if(now.after(msgs.get(i).getEndShowDate())){
                        msgs.remove(i);
                        i--;
                    }
                }
            }
            if(data == null || data.getMsgDataList().isEmpty()){
                putString("notification_msg_list","");
            }else{
                putString("notification_msg_list",data.getJSONString());
            }

        }
    }

    /**
     * Merges incoming messages into the stored list: removeAll drops stored messages whose id
     * matches an incoming one, addAll appends the incoming versions at the end, and expired ones
     * are then pruned before the list is saved or cleared to "". If the stored JSON is unreadable,
     * the merge starts from an empty list.
     */
    public void addNotificationMessages(List<NotificationMessageDataList.NotificationMessage> data){

        NotificationMessageDataList notificationData = null;
        String msg = getString("notification_msg_list", null);
        try{
            notificationData = (NotificationMessageDataList) JSONMessageUtil.parse(msg, NotificationMessageDataList.class);
        }catch(Exception e){
        }
        if(notificationData == null){
            notificationData = new NotificationMessageDataList();
        }
        notificationData.getMsgDataList().removeAll(data);
        notificationData.getMsgDataList().addAll(data);
        List<NotificationMessageDataList.NotificationMessage> msgs = notificationData.getMsgDataList();
        Date now = new Date();
        for(int i = 0;i < msgs.size(); i++){
            if(now.after(msgs.get(i).getEndShowDate())){
                msgs.remove(i);
                i--;
            }
        }
        if(msgs.isEmpty()){
            putString("notification_msg_list","");
        }else{
            putString("notification_msg_list", notificationData.getJSONString());
        }
    }

    public boolean isReceivedAnimationFirst(){
        return getBoolean("is_first_receive_animation",true);
    }

    public void setFirstReceiveAnimation(boolean val){
        putBoolean("is_first_receive_animation",val);
    }

    public boolean isFirstSend(){
        return getBoolean("is_first_send_animation",true);
    }

    public void setIsFirstSend(boolean val){
        putBoolean("is_first_send_animation",val);
    }

    public boolean isHasRickedAnimationFromWeiXin(){
        // With no stored value, the flag reads true only when the running app's version code is
        // below 18.
        return getBoolean("is_has_picked_animation_in_weixin_mode",MiYouApp.Instance().getVersionCode() < 18);
    }

    public boolean isHasRickedAnimationFromYiXin(){
        return getBoolean("is_has_picked_animation_in_yixin_mode",MiYouApp.Instance().getVersionCode() < 18);
    }

    public void setHasRickedAnimationFromWeiXin(boolean isFirstSendInWeixinMode){
        putBoolean("is_has_picked_animation_in_weixin_mode",isFirstSendInWeixinMode);
    }

    public boolean isInitAD(){
        return getBoolean("is_init_ad",false);
    }

    public void startAD(){
        putBoolean("is_init_ad",true);
    }

    public void finishAD(){
        putBoolean("is_init_ad",false);
    }

    public boolean isShowFirstHelpTipDialog(){
        return getBoolean("is_show_first_help_tip_dialog",true);
    }

    public void hideShowFirstHelpTipDialog(){
        putBoolean("is_show_first_help_tip_dialog",false);
    }

    /**
     * Keeps a stored timestamp that never moves backward: if the saved value is older than the
     * clock, or absent (-1), it is replaced by the current time. With saved 900 and clock 1000 it
     * returns 1000; with saved 1000 and clock 900, as after the clock is set back, it keeps
     * returning 1000.
     */
    public long getSystemDate(){
        long date = getLong("ExpiredDateUtil_save_time", -1);
        if(date < System.currentTimeMillis()){
            updateSystemDate();
        }
        return getLong("ExpiredDateUtil_save_time", System.currentTimeMillis());
    }

    private void updateSystemDate(){
        putLong("ExpiredDateUtil_save_time", System.currentTimeMillis());
    }

    public boolean isShowBaoxiangBox(){
        return getBoolean("is_show_baoxiang_box",true);
    }

    public void hideBaoxiangBox(){
        putBoolean("is_show_baoxiang_box",false);
    }
}
