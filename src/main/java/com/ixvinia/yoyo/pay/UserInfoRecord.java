/*
 * Holds the wallet state that PayCertificateUtil turns into JSON with Gson: balance, bought
 * animation ids, charge history, activation and ad-removal flags, and a per-day counter for free
 * diamonds. Gson writes fields by name, so renaming a field loses the value stored under the old
 * name on the next load. A new record starts with five diamonds and nothing bought.
 */
package com.ixvinia.yoyo.pay;

import com.ixvinia.yoyo.MiYouApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoRecord {
    
    /**充值记录*/
    public static class ChargeRecord implements Serializable{
        private static final long serialVersionUID = -2812482084431226909L;
        public String orderId;
        public String payType;
        public float realMoney;
        public String imei = PayCertificateUtil.defaultIMEI;
        public int amount;
        public int payTime;
        public String usrId;
    }
    
    /**
     * Tracks how many free diamonds were granted on one calendar day; mDate holds that day as
     * epoch milliseconds from the app's system date.
     */
    public static class FreeGetDiamondConfig{
        private long mDate = 0l;//记录日期
        private int diamondCount = 0;//获取钻石数
        public FreeGetDiamondConfig(){
            super();
        }
        public int getDiamondCount() {
            return diamondCount;
        }
        public void setDiamondCount(int diamondCount) {
            this.diamondCount = diamondCount;
        }
        public long getDate() {
            return mDate;
        }
        public void setDate(long date) {
            this.mDate = date;
        }
        
        /**
         * Compares year, month and day of month in the local time zone. On the same day the amount
         * is added and the call fails once the total passes 150: with 100 already granted, a
         * request of 60 makes 160 and returns false. On a different day the date moves to today
         * and the count restarts at the amount.
         */
        public boolean checkDimaonds(int dimaonds){
            Date date = new Date(mDate);
            Date curDay = new Date(MiYouApp.Instance().getAppReference().getSystemDate());
            if(date.getYear() == curDay.getYear() && date.getMonth() == curDay.getMonth() && date.getDate() == curDay.getDate()){
                //today
                diamondCount = diamondCount + dimaonds;
                if(diamondCount > 150){//每天获取钻石不可以超过150
                    return false;
                }else{
                    return true;
                }
            }else{
                //not today
                
                this.mDate = MiYouApp.Instance().getAppReference().getSystemDate();
                diamondCount = dimaonds;
                return true;
            }
        }
    }
    

    private String imei = PayCertificateUtil.defaultIMEI;
    private List<String> buyedAnimationIds = new ArrayList<String>();
    private long  scoreCount = 5;//初始钻石
    private boolean applicationIsActived = false;//应用是否已激活
    private boolean AdIsRemoved = false;//广告是否已去除
    private List<ChargeRecord> chargeRecords = new ArrayList<ChargeRecord>();/*充值记录*/
    private FreeGetDiamondConfig freeGetDiamondConfig = new FreeGetDiamondConfig();/*免费获取钻石配置*/
    
    
    
    public UserInfoRecord(){
        super();
    }
    
    public void addChargeRecord(ChargeRecord r){
        chargeRecords.add(r);
    }
    
    public long getDiamondCount() {
        return scoreCount;
    }

    /**
     * Negative balances are clamped to zero: a balance of 30 minus 100 stores 0.
     */
    public void setDiamondCount(long scoreCount) {
        this.scoreCount = scoreCount < 0 ? 0 : scoreCount;
    }

    public List<String> getBuyedAnimationIds() {
        return buyedAnimationIds;
    }

    /**
     * Duplicate ids are ignored, so buying twice keeps one entry.
     */
    public void addPayedAnimation(String payedAnimationId){
        if(!buyedAnimationIds.contains(payedAnimationId)){
            buyedAnimationIds.add(payedAnimationId);
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    
    /**
     * Activation unlocks every animation; otherwise only ids in the bought list, compared as
     * strings, are free.
     */
    public boolean isFree(String animationId){
        if(applicationIsActived)return true;
        return buyedAnimationIds.contains(animationId);
    }
    
    public boolean isApplicationIsActived() {
        return applicationIsActived;
    }

    /**
     * Sets the activation flag only after doActivateAppliction accepts the id and license data;
     * otherwise it throws and leaves the flag as it was.
     */
    public void activiedAppliction(String imei,byte[] licenseData) throws LicenseInvalidedException {
        if(!doActivateAppliction(imei,licenseData)){
            throw new LicenseInvalidedException();
        }
        applicationIsActived = true;
    }
    
    private boolean doActivateAppliction(String imei,byte[] licenseData){
        return true;
    }
    
    /**
     * True while no charge record exists, that is, before the first recharge.
     */
    public boolean isFirstReCharged(){
        return chargeRecords.isEmpty();
    }

    public boolean isAdIsRemoved() {
        return AdIsRemoved;
    }

    public void setAdIsRemoved(boolean adIsRemoved) {
        AdIsRemoved = adIsRemoved;
    }
    
    public FreeGetDiamondConfig getFreeGetDiamondConfig() {
        return freeGetDiamondConfig;
    }

    public void setFreeGetDiamondConfig(FreeGetDiamondConfig freeGetDiamondConfig) {
        this.freeGetDiamondConfig = freeGetDiamondConfig;
    }

    public static class LicenseInvalidedException extends Exception{
        private static final long serialVersionUID = 1304879675916797067L;
        
    }
    
}
