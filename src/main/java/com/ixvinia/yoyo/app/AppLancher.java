/*
 * Starts the application: when the shared first-run flag is set it runs the first-run step, which
 * clears that flag, and then it always initialises the app singleton, reporting success with true.
 */
package com.ixvinia.yoyo.app;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.exception.AppInitException;
import com.ixvinia.yoyo.api.exception.ToastException;
import com.ixvinia.yoyo.api.util.AppSharedReference;

public class AppLancher extends IAppLancher {
    
    @Override
    protected boolean doFirstRunInit() throws ToastException {
        final MiYouApp app = MiYouApp.Instance();
        
        AppSharedReference reference = app.getAppReference();
        if (reference.isFirstRun()) {
            reference.setFirstRun(false);
        }
        
        return true;
    }

    @Override
    public boolean doLanch(Object[] params) throws ToastException, AppInitException {
        final MiYouApp app = MiYouApp.Instance();
        AppSharedReference reference = app.getAppReference();
        
        // The flag is checked here as well as inside doFirstRunInit, so it is already cleared by
        // the time init runs; params is not read.
        if (reference.isFirstRun()) {
            doFirstRunInit();
        }
        
        app.init();
        
        return true;
    }

}
