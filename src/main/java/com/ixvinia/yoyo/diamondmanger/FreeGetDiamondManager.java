/*
 * Checks a requested free-diamond amount against the daily limit kept in the stored user record,
 * and writes the record to storage only when the request is accepted.
 */
package com.ixvinia.yoyo.diamondmanger;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.pay.UserInfoRecord;

public class FreeGetDiamondManager {
    
    public static boolean checkGetDiamondValided(int diamonds){
        UserInfoRecord.FreeGetDiamondConfig config = PayCertificateUtil.Instance(MiYouApp.Instance()).getFreeDiamondConfig();
        if(config.checkDimaonds(diamonds)){
            PayCertificateUtil.Instance(MiYouApp.Instance()).save();
            return true;
        }else{
            return false;
        }
        
    }

}
