/*
 * Keeps the user's wallet record in one shared instance, loading it from a hidden cache file when
 * constructed and writing it back after each change. The record is turned into JSON by Gson and
 * packed into a byte format keyed by a value derived from the device id, so a file saved under
 * another id does not load. Purchases check the balance, change the record, then call addDiamonds,
 * whose save persists everything changed before it. Every save writes on the calling thread and
 * queues another write on a background HandlerThread.
 */
package com.ixvinia.yoyo.pay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.StringUtil;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PayCertificateUtil {
    
    public static final String defaultIMEI = "0000000000000000";
    public static final int exchange_rate = 100;//1元人民币=100元宝
    public static final int remove_ad_diamond_count = 100;//去广告价格
    public static final int actived_app_diamond_count = 200;//激活程序价格
    public static final int first_buy_bouns_diamonds = 100;//首次充值获赠元宝数
    
    private Context mContext;
    
    private String imei = defaultIMEI;
    private String certificatePath = ".myc";
    private UserInfoRecord mUserRecord = new UserInfoRecord();
    
    private static PayCertificateUtil instance = null;
    
    /**
     * Unsynchronized lazy singleton; only the Context from the first call is kept.
     */
    public static PayCertificateUtil Instance(Context ctx){
        if(instance == null){
            instance = new PayCertificateUtil(ctx);
        }
        return instance;
    }
    
    public boolean isADRemoved(){
        return getUserInfo().isAdIsRemoved();
    }
    
    /**
     * The balance is checked before anything changes; addDiamonds already saves, and the last save
     * persists the ad flag set after it.
     */
    public void removeAD() throws BalanceNotEnoughException{
        if(getDiamonds() < remove_ad_diamond_count){
            throw new BalanceNotEnoughException();
        }
        addDiamonds(-remove_ad_diamond_count);
        getUserInfo().setAdIsRemoved(true);
        save();
    }
    
    public String getIMEI(){
        return imei;
    }
    
    public boolean isPayed(String id){
        return getUserInfo().isFree(id);
    }
    
    /**
     * Adding the record first lets the save inside addDiamonds write it together with the new
     * balance.
     */
    public void addChargeRecord(UserInfoRecord.ChargeRecord record){
        getUserInfo().addChargeRecord(record);
        addDiamonds(record.amount);
    }
    
    public void addDiamonds(int diamond){
        // getUserInfo() is evaluated before the argument, so mUserRecord is non-null when read
        // here.
        getUserInfo().setDiamondCount(mUserRecord.getDiamondCount() + diamond);
        save();
    }
    
    public UserInfoRecord getUserInfo(){
        if(mUserRecord == null){
            mUserRecord = new UserInfoRecord();
        }
        return mUserRecord;
    }
    
    public UserInfoRecord.FreeGetDiamondConfig getFreeDiamondConfig(){
        return getUserInfo().getFreeGetDiamondConfig();
    }
    
    public long getDiamonds(){
        return getUserInfo().getDiamondCount();
    }
    
    public PayCertificateUtil(Context context){
        this.mContext = context;
        load();
        mSaveDataThread = new SaveDataHandler();
        mSaveDataThread.startWork();
    }
    
    /**
     * A missing file keeps the default record. Otherwise the bytes are unwrapped with the
     * id-derived key and parsed as JSON; any failure except an encoding one leaves mUserRecord
     * null, which getUserInfo later replaces with a fresh record and doSave skips until then.
     */
    public void load(){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        if(StringUtil.isNullOrEmpty(imei) || imei.equalsIgnoreCase("null"))imei = defaultIMEI;
        byte[] data = null;
        try {
            data = FileUtils.readFile(PathUtil.getAppHideCachePath(), certificatePath);
        } catch (FileNotFoundException e) {
            
        }
        if(data != null){
            String secretKey = getSecretKey();
            try {
                // decrypt returns an empty or partial array instead of throwing on a wrong key, so
                // the parse below decides the outcome.
                byte[] originalData = decrypt(secretKey.getBytes("utf-8"),data);
                if(originalData != null){
                    String strGson = new String(originalData,"utf-8");
                    mUserRecord = new Gson().fromJson(strGson, UserInfoRecord.class) ;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }catch(Exception e){
                mUserRecord = null;
            }
        }
    }
    
    /**
     * Writes synchronously, then queues one more write on the background thread; postSave drops a
     * still-pending queued write, so bursts of changes collapse into one.
     */
    public void save(){
        doSave();
        if(mSaveDataThread != null){
            mSaveDataThread.postSave();
        }
    }
    
    private void doSave(){
        if(mUserRecord != null){
            String secretKey = getSecretKey();
            String strJson = new Gson().toJson(mUserRecord);
            try {
                byte[] data = encrypt(secretKey.getBytes("utf-8"),strJson.getBytes("utf-8"));
                FileUtils.writeFromBuffer(PathUtil.getAppHideCachePath(), certificatePath, data);
            } catch (UnsupportedEncodingException e) {
                
                e.printStackTrace();
            }
        }
    }
    
    public boolean checkIMEI(String imei){
        if(StringUtil.isNullOrEmpty(imei))return false;
        return imei.contentEquals(this.imei);
    }
    
    /**
     * Pads the id with '0' or cuts it to sixteen characters, then folds it: key character i is the
     * sum of the code points at positions i and 15-i. Example: id 123 pads to 1230000000000000,
     * and position 0 gives 49 + 48 = 97, the character a. Sums above 127 become two UTF-8 bytes,
     * so the key can exceed eight bytes.
     */
    private String getSecretKey(){
        String key16 = imei;
        if(StringUtil.isNullOrEmpty(key16))key16 = defaultIMEI;
        
        if(key16.length() <= 16){
            while(key16.length() < 16){
                key16 = key16 + "0";
            }
        }else{
            key16 = key16.substring(0,16);
        }
        
        String secretKey = "";
        for(int i = 0 ; i < 8 ; i ++){
            secretKey = secretKey + (char)(key16.charAt(i) + key16.charAt(15 - i));
        }
        
        return secretKey;
    }
    
    private byte formatVersion = 1;
    /**
     * Layout: three 0xFF bytes, a version byte, then the body; exceptions from the body writer are
     * swallowed, leaving what was already written.
     */
    private byte[] encrypt(byte[] key,byte[] data){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0xff);
        bos.write(0xff);
        bos.write(0xff);
        bos.write(formatVersion);//file version
        
        if(formatVersion == 1){
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                doEncrypteV1(dos,key,data);
            } catch (Exception e) {
                
            }
        }
        return bos.toByteArray();
    }
    
    /**
     * The three leading bytes are skipped unchecked; an unknown version or a key mismatch yields
     * an empty array, and an IOException keeps the bytes decoded so far.
     */
    private byte[] decrypt(byte[] key,byte[] data){
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataInputStream dis = new DataInputStream(bis);
        bis.read();
        bis.read();
        bis.read();
        
        int version = bis.read();//file version
        if(version == 1){
            try {
                doDecryptV1(dis,key,bos);
                dis.close();
            } catch (IOException e) {
                
                e.printStackTrace();
            } catch (CerficateInvalidedException e) {
                
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }
    
    /**
     * Body: key length as an int, key bytes taken alternately from both ends, data length, then
     * the data with each pair swapped and offset. data is changed in place. Example: 0x41 0x42
     * become 0x32 0x51, as 0x42+0xF0 and 0x41-0xF0 wrap modulo 256; an odd last byte stays
     * unchanged.
     */
    private void doEncrypteV1(DataOutputStream dos,byte[] key,byte[] data) throws IOException{
        dos.writeInt(key.length);
        for(int i = 0 ; i < key.length / 2 ; i ++){
            dos.writeByte(key[i]);
            dos.writeByte(key[key.length - i - 1]);
        }
        if(key.length % 2 != 0){
            dos.writeByte(key[key.length / 2 + 1]);
        }
        for(int i = 0,k = 0 ; i < data.length / 2 ; i ++,k = k + 2){
            byte tmp = (byte) (data[k] - 0xF0 );
            data[k] = (byte) (data[k + 1] + 0xF0);
            data[k +1] = tmp;
        }
        dos.writeInt(data.length);
        dos.write(data);
    }

    /**
     * The stored key must match the given one byte for byte or CerficateInvalidedException is
     * thrown. Pairs are then swapped back: 0x32 0x51 give 0x51+0xF0 = 0x41 and 0x32-0xF0 = 0x42,
     * since write keeps only the low eight bits.
     */
    private void doDecryptV1(DataInputStream bis,byte[] key,ByteArrayOutputStream bos) throws IOException, CerficateInvalidedException{
        int keyLength = bis.readInt();
        if(keyLength != key.length)throw new CerficateInvalidedException();
        
        boolean isOk = true;
        for(int i = 0 ; i < key.length / 2 ; i ++){
            if(bis.readByte() != key[i]){
                isOk = false;
                break;
            }
            if(bis.readByte() != key[keyLength - i - 1]){
                isOk = false;
                break;
            }
        }
        if(!isOk)throw new CerficateInvalidedException();
        
        if(keyLength % 2 != 0){
            if(bis.readByte() != key[keyLength / 2 + 1]){
                throw new CerficateInvalidedException();
            }
        }
        
        int totalLength = bis.readInt();
        for(int i = 0; i < totalLength / 2; i ++){
            byte b1 = bis.readByte();
            byte b2 = bis.readByte();
            bos.write(b2 + 0xF0);
            bos.write(b1 - 0xF0);
        }
        if(totalLength % 2 != 0){
            bos.write(bis.readByte());
        }
    }
    

    /**
     * A price of zero or less returns true with nothing charged or recorded. Otherwise the id is
     * added before addDiamonds so its save includes it, message 263 is broadcast, the animation
     * joins the favourites table and the app favourites, and message 256 carries the animation. A
     * short balance returns false with no change.
     */
    public boolean payAnimation(MYAnimation ani){
        if(ani.getPrice() > 0){
            if(getDiamonds() >= ani.getPrice()){
                getUserInfo().addPayedAnimation(ani.getId() + "");
                addDiamonds(-ani.getPrice());
                MessageCenter.broadcast(Message.obtain(null, 263));
                DBUtils.getIntstance(MiYouApp.Instance()).mFavDelegateV2.insertOrUpdate(ani);
                MiYouApp.Instance().addFavAnimation(ani.getId() + "");
                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = ani;
                MessageCenter.broadcast(msg);
            }else{
                return false;
            }
        }
        
        
        return true;
    }
    
    public boolean isFirstReCharged(){
        return getUserInfo().isFirstReCharged();
    }
    
    public boolean isAppActived(){
        return getUserInfo().isApplicationIsActived();
    }
    
    /**
     * The long balance is cast to int for the check; exceptions from activation are swallowed
     * after the diamonds are already deducted.
     */
    public void activedApplication() throws BalanceNotEnoughException{
        if((int)getDiamonds() < actived_app_diamond_count){
            throw new BalanceNotEnoughException();
        }
        addDiamonds(-actived_app_diamond_count);
        MessageCenter.broadcast(Message.obtain(null, 263));
        
        try {
            getUserInfo().activiedAppliction(getIMEI(), new byte[0]);
        } catch (Exception e) {
        }
    }
    
    SaveDataHandler mSaveDataThread;
    class SaveDataHandler extends HandlerThread{
        Handler handler = null;
        public SaveDataHandler(){
            super("save_data_thread");
        }
        
        /**
         * getLooper waits until the started thread has its Looper, so the handler exists before
         * startWork returns; a null Looper leaves handler null and postSave writes inline.
         */
        public void startWork(){
            start();
            Looper mLooper = this.getLooper();
            if(mLooper != null){
                handler = new Handler(mLooper){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what == 100){
                            doSave();
                        }
                    }
                };
            }
        }
        
        /**
         * Removing a pending code 100 first keeps at most one background write queued.
         */
        public void postSave(){
            if(handler != null){
                handler.removeMessages(100);
                handler.sendEmptyMessage(100);
            }else{
                doSave();
            }
        }
    }
    
    /**
     * Thrown by removeAD and activedApplication before any change when the balance is below the
     * price.
     */
    public static class BalanceNotEnoughException extends Exception{
        private static final long serialVersionUID = 4125544440308426293L;
        
    }
    
    private static class CerficateInvalidedException extends Exception{
        private static final long serialVersionUID = 6233102818723838214L;
        
    }
}
