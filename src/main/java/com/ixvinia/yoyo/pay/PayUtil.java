/*
 * Decides whether an animation needs buying and, if so, hands it to a listener to start the
 * purchase; prices of zero or less count as free, otherwise ownership is asked of the app's
 * PayCertificateUtil.
 */
package com.ixvinia.yoyo.pay;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.AppSharedReference;

public class PayUtil {

    private static PayUtil instance = null;
    
    AppSharedReference reference = null;

    private PayUtil() {
        reference = MiYouApp.Instance().getAppReference();
    }

    /**
     * Synchronized lazy singleton; the app reference is read once at creation.
     */
    public static synchronized PayUtil Instance() {
        if (instance == null) {
            instance = new PayUtil();
        }
        return instance;
    }
    
    public boolean isFree(MYAnimation ani){
        if (ani.getPrice() <= 0) {
            return true;
        }
        

        return MiYouApp.Instance().getPayCertificateUtil().isPayed(ani.getId()+"");
    }
    
    
    
    /**
     * Does nothing for free or owned animations or when the listener is null.
     */
    public void doPayTip(MYAnimation ani,PayTipListener listener){
        if(!isFree(ani)){
            if(listener != null){
                listener.doBuyAnimation(ani);
            }
        }
    }
    
    public static interface PayTipListener{
        public void doBuyAnimation(MYAnimation anim);
    }

}
