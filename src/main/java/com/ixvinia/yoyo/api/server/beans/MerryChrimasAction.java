/*
 * A JSON-mapped message bean that carries an on/off switch, an error message, and the package
 * name, version code, remote download path and MD5 value of a plugin APK, each exposed through a
 * plain getter and setter with no checks or conversion.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;

public class MerryChrimasAction extends JSONMessageUtil.BasicJSONMessage {

    /**
     * Defaults to false, so the switch reads as closed until the parsed message or a caller sets
     * it.
     */
    private boolean isActionOpen = false; //交换机控制
    private String errMsg;  //错误信息
    private String pluginPackageName;  //插件apk 包名
    private int verCode;//插件Apk 版本号
    private String pluinApkDownloadFullPath; //插件apk 远程路径
    private String md5;  //插件apk MD5值

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isActionOpen() {
        return isActionOpen;
    }

    public void setActionOpen(boolean isActionOpen) {
        this.isActionOpen = isActionOpen;
    }

    public String getPluginPackageName() {
        return pluginPackageName;
    }

    public void setPluginPackageName(String pluginPackageName) {
        this.pluginPackageName = pluginPackageName;
    }

    public String getPluinApkDownloadFullPath() {
        return pluinApkDownloadFullPath;
    }

    public void setPluinApkDownloadFullPath(String pluinApkDownloadFullPath) {
        this.pluinApkDownloadFullPath = pluinApkDownloadFullPath;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
