/*
 * Reads a text file from the app root folder and, when it is missing, from the bundled assets
 * under the given folder. The two-argument form always allows the asset fallback. The
 * three-argument form can turn the fallback off, so the missing-file error reaches the caller.
 */
package com.ixvinia.yoyo.api.content;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;

import java.io.FileNotFoundException;

public class CacheManager {

	public static String readStringFromCache(String asset_dir, String fileName) throws FileNotFoundException{
		return CacheManager.readStringFromCache(asset_dir, fileName, true);
    }
    
    public static String readStringFromCache(String asset_dir, String fileName, boolean useMetaCache) throws FileNotFoundException{
    	String str = null;
    	
    	try {
    		String sPath = PathUtil.getAppRootPath();
            str = FileUtils.readString(sPath, fileName);
        } catch (FileNotFoundException e) {
            if (!useMetaCache) {
                throw e;
            }
            str = FileUtils.readStringFromAssets(MiYouApp.Instance(), asset_dir+"/"+fileName);
        }
    	
    	return str;
    }
}
