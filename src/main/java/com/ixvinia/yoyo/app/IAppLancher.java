/*
 * Declares the launch contract: a public launch entry taking an argument array and a protected
 * first-run hook, both returning success.
 */
package com.ixvinia.yoyo.app;

import com.ixvinia.yoyo.api.exception.AppInitException;
import com.ixvinia.yoyo.api.exception.ToastException;

public abstract class IAppLancher {

    public abstract boolean doLanch(Object[] params) throws ToastException, AppInitException;
    protected abstract boolean doFirstRunInit() throws ToastException;
}
