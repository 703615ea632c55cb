/*
 * Builds the paths the app uses for animation data and cover images. Built-in items get asset
 * references with the ASSETS_FILE_MODE prefix, and downloaded ones get locations under a miyou
 * folder or a hidden cache folder on external storage. hasDownloadedAnimation combines these paths
 * with FileUtils and ZipUtils to accept, unpack or discard a downloaded animation.
 * getAnimationThumbnail chooses between a built-in cover and a cached one.
 */
package com.ixvinia.yoyo.api.util;

import android.os.Environment;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.content.MD5Util;
import com.ixvinia.yoyo.api.content.ZipUtils;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class PathUtil {

    /**
     * Produces a string that FileUtils.readToInputStream opens as an asset: id 7 gives the asset
     * data/img/a7.png.
     */
    public static final String getBuiltinCoverUrl(long animationId){
        return "file://assets/data/img/a"+animationId+".png";
    }

    public static final String getBuiltInCateoryUrl(long categoryId){
        return "file://assets/data/img/c"+categoryId+".png";
    }

    /**
     * A download is valid when the .md2 archive exists and meta.cfg is present beside it. If
     * meta.cfg is missing, the archive is unzipped into the animation folder and counted as valid
     * once unzip throws nothing. Otherwise both the archive and meta.cfg are deleted.
     */
    public static final boolean hasDownloadedAnimation(long animationId){

        boolean dataValided =false;

        //验证动画资源
        boolean md2FileExist = FileUtils.isFileExist(getExternalAnimationResPath(animationId));
        //验证相应的meta.cfg
        File metaFile = new File(getExternalAnimationRootPath(animationId)+"/meta.cfg");
        if(md2FileExist){
            if(metaFile.isFile() && metaFile.exists()){
                dataValided = true;
            }
            else{
                try {
                    ZipUtils.upZipFile(new File(getExternalAnimationResPath(animationId)), getExternalAnimationRootPath(animationId));
                    dataValided = true;
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(!dataValided){
            FileUtils.deleteFile(getExternalAnimationResPath(animationId));
            metaFile.delete();
        }
        return dataValided;
    }

    /**
     * 获取动画资源的直接放在外部sdcard的根目录地址 <br/>
     * 这类文件的格式为直接下载的原zip格式文件，找到对应的文件夹直接解压即可 <br/>
     * 这类文件夹路径的命名方式为 /appRoot/ani/工程id
     *
     * @return
     */
    public static final String getExternalAnimationRootPath(long animationId){
        return getAppRootPath() + "/" + "ani/" + animationId;
    }

    /**
     * Unlike the per-id overload, this ends with a trailing '/'.
     */
    public static final String getExternalAnimationRootPath(){
        return getAppRootPath() + "/" + "ani/" ;
    }

    /**
     * For id 42 this gives <external storage>/miyou/ani/42/42.md2.
     */
    public static final String getExternalAnimationResPath(long animationId){
        return getExternalAnimationRootPath(animationId) + "/" + animationId + ".md2";
    }

    /**
     * 获取动画资源的assets根目录地址 <br/>
     * 这类文件的命名方式为 data/animation/工程id
     *
     * @return
     */
    public static final String getAssetsAnimationRootPath(long animationId){
        return "data/animation/" + animationId;
    }

    /**
     * 获取程序根目录（在外部sdcard）
     *
     * @return
     */
    public static final String getAppRootPath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/miyou" ;
    }

    /**
     * 获取程序cache根目录(隐藏目录，其下所有文件都不需要扫描)
     * @return
     */
    public static final String getAppHideCachePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.miyouCache" ;
    }

    /**
     * 获取封面图片本地缓存目录
     * @return
     */
    public static final String getCoverCacheRootPath(){
        return getAppRootPath() + "/image" ;
    }

    /**
     * 获取封面图片本地缓存路径
     * @return
     */
    public static final String getLocalCoverCacheFullPathByUrl(String url){
        String fullPath = null;
        // A URL that StringUtil.isNullOrEmpty rejects yields null rather than a path.
        if(!StringUtil.isNullOrEmpty(url)){
            String fileName = getLocalCoverCachePathByUrl(url);
            fullPath = getCoverCacheRootPath() + "/" + fileName;
        }
        return fullPath;
    }

    /**
     * The cache file name is MD5Util.md5 of the URL, so the same URL maps to the same file.
     */
    public static final String getLocalCoverCachePathByUrl(String url){
           return MD5Util.md5(url);
    }

    /**
     * 获取动画封面缩略图路径
     *
     * @return
     */
    public static final String getAnimationThumbnail(MYAnimation ani) {
        // Built-in ids use the asset cover; others use the cache path derived from
        // getScreenShotCoverUrl, which is null when that URL is empty.
        if (MiYouApp.Instance().isBuiltinAnimation(ani.getId())) {
            return PathUtil.getBuiltinCoverUrl(ani.getId());
        } else {
            return PathUtil.getLocalCoverCacheFullPathByUrl(ani.getScreenShotCoverUrl());
        }
    }
}
