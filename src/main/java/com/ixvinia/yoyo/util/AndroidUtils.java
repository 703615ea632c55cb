/*
 * Static Android helpers: shared layout-param presets, display metrics, full-screen window setup,
 * memory and byte-size text, drawable-to-bitmap rendering, dp/px conversion, file-row descriptions
 * and several network checks. Each method stands alone, except that formatDesc builds on
 * countFiles and formatByteSize. Apart from the three LayoutParams constants, the class holds no
 * state.
 */
package com.ixvinia.yoyo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AndroidUtils {
	public AndroidUtils(){
		
	}
	/**
	 * Each preset is one shared instance, so a caller that changes its width or height changes it
	 * for every other view that uses the same constant.
	 */
	public static final ViewGroup.LayoutParams	FILL_FILL	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT );
	public static final ViewGroup.LayoutParams	FILL_WRAP	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final ViewGroup.LayoutParams	WRAP_WRAP	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Reads the metrics through the application context, not through ctx directly.
	 */
	public static DisplayMetrics getDisplayMetrics( Context ctx ) {
		DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
		return dm;
	}

	/**
	 * Must run before the activity sets its content view, because requestWindowFeature throws once
	 * content has been added; the theme and the FLAG_FULLSCREEN window flag both hide the title
	 * and status bars.
	 */
	public static void setFullNoTitleScreen(Activity activity) {
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Reports the runtime's current heap total, not its maximum, in megabytes with two decimals:
	 * 52,428,800 bytes gives 50.0 and returns "50.0m".
	 */
	public static String getTotalMemory(){
		float max =  Runtime.getRuntime().totalMemory();  
		max = max/1024;
		max = max/1024;
		// Rounds to two decimals by scaling: 12.3456 × 100 = 1234.56, which rounds to 1235 and
		// divides back to 12.35.
		float r = Math.round (max*100)/100f;
		
		return new StringBuilder(String.valueOf(r)).append("m").toString();
	  }
	
	/**
	 * Renders at the drawable's intrinsic size, so that size must be positive; a drawable with no
	 * intrinsic size (-1) makes createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)  
	{  
	     int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽  
	     int height = drawable.getIntrinsicHeight();  
	     // Non-opaque drawables keep their alpha in ARGB_8888; opaque ones use 16-bit RGB_565,
	     // which needs half the memory.
	     Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;  // 取 drawable 的颜色格式  
	     Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap  
	     Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布  
	     // setBounds changes the drawable's own bounds, and they stay changed after this method
	     // returns.
	     drawable.setBounds(0, 0, width, height);  
	     drawable.draw(canvas);      // 把 drawable 内容画到画布中  
	     return bitmap;  
	} 

	/**
	 * Instance method: prints the max and current heap in megabytes, then grows a string until the
	 * VM throws an Error, reports the string's size and heap use, and returns.
	 */
	public void TestMemory() {
        String s = "abbbbb";
        float m = Runtime.getRuntime().maxMemory() / 1024f / 1024f;
        System.out.println("JVM MAX MEMORY: "+ m + "M");
        m = Runtime.getRuntime().totalMemory() / 1024f / 1024f;
        System.out.println( "JVM IS USING MEMORY:" + m + "M");
        while (true) {
            try {
                while (true) {
                    // Each pass doubles the length (6, 12, 24, …). An Exception is printed and the
                    // inner loop restarts; only an Error leaves the method.
                    s += s;
                }
            } catch(Exception e) {
                System.out.println(e);
            } catch(Error e) {
                // Scales the character count by 1024 while it exceeds 1024: 3,145,728 becomes
                // 3072, then 3 with t = 2, printed as "3M". A t of 3 or more falls back to the
                // "byte" label.
                int size = s.length();
                int t = 0;
                while (size > 1024) {
                   size /= 1024; t++;
                }
                String tm = "";
                switch(t) {
                  case 0: tm = "byte";break;
                  case 1: tm = "k";break;
                  case 2: tm = "M"; break;
                  default: 
                	  tm = "byte";
                	  break;
                }
                System.out.println("String has used memory:" 
                        + size 
                        + tm);
                m = Runtime.getRuntime().totalMemory() / 1024f / 1024f;
                System.out.println( "JVM IS USING MEMORY:" + m + "M");
                System.out.println("MemoryError:" + e);
                return;
            }
        }
    }
	
	/**
	 * True only when an active network exists and reports itself available. No active network, or
	 * any exception during the lookup, gives false.
	 */
	public static boolean isOnline( Context ctx ){
		boolean isAvailable = false;
	    try {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager)ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if( null != mNetworkInfo ){
	            isAvailable = mNetworkInfo.isAvailable();
	        }
	        return isAvailable;
	    } catch (Exception e) {
	        return false;
	    }   
	}
	
	/**
	 * Copies the elements, in order, into a new ArrayList; a null array throws
	 * NullPointerException in the for-each.
	 */
	private static List<Integer> addItems( Integer[] array ) {
		List<Integer> items = null;
		items = new ArrayList<Integer>();
		for ( Integer item : array )
			items.add( item );
		return items;
	}
	
	private static List<String> addItems( String[] array ) {
		List<String> items = null;
		items = new ArrayList<String>();
		for ( String item : array )
			items.add( item );
		return items;
	}
	
	/**
	 * Maps a 0–1 fraction to a 0–255 alpha: 0.5 gives 127.5, which rounds to 128. Values outside
	 * 0–1 are not clamped (1.2 gives 306), and a null argument throws on doubleValue.
	 */
	public static int getAlpha( Double tp ) {
        double dtp = tp.doubleValue();
        dtp *= 255;
        return (int)Math.round(dtp);
	}
	
	/**
	 * Uses decimal units. Sizes above 10,000,000 show as M, and sizes above 10,000 show as K. So
	 * 5,000,000 prints "5,000 K", and 12,345,678 prints "12.3 M".
	 */
	public static String formatByteSize(long size) {
		DecimalFormat df = new DecimalFormat("#,###.#");
		if (size > (long)10e6) 
			return String.format("%s M", df.format((double)size / 1e6));
		else if (size > (long)1e4)
			return String.format("%s K", df.format((double)size / 1e3));
		else
			return String.format("%s B", df.format((double)size));
	}
	
	/**
	 * Returns -1 for a non-directory, -2 when listFiles yields null (for example, an unreadable
	 * directory), and otherwise the number of direct entries.
	 */
	public static int countFiles(File currentFile) {
		if (!currentFile.isDirectory())
			return -1;
		File [] children = currentFile.listFiles();
		return children == null ? -2 : children.length;
	}
	
	public static String formatDesc(File f) {
		// The ".." parent-navigation entry gets an empty description.
		if (f.getName().equals("..")){
			return "";
		}
		if (f.isDirectory()) {
			int nFileNum = AndroidUtils.countFiles(f);
			// Both negative codes from countFiles show the no-permission text. When the count is
			// not 1, a space is appended after the label.
			return nFileNum < 0 ? "暂无权限" : String.format("%d 文件%s", nFileNum, nFileNum != 1 ? " " : "" );
		} else {
			return AndroidUtils.formatByteSize(f.length());
		}
	}
	 
	/** 
	* 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	*/ 
	public static float dip2px(Context context, float dpValue) { 
		// Adding 0.5 before the int cast rounds half up for positive values: 11 dp at density 1.5
		// gives 16.5 + 0.5 = 17 px. The whole number is returned as a float.
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f); 
	} 
	
	/** 
	* 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	*/ 
	public static float px2dip(Context context, float pxValue) { 
		// The inverse conversion with the same rounding: 25 px at density 1.5 gives 16.67 + 0.5,
		// truncated to 17 dp.
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	}
	
	/**
	 * 检测WiFi是否连接
	*/
	public static boolean isWiFiActive(Context inContext) {
	    // Scans every network the manager knows of and succeeds on the first whose upper-cased
	    // type name is "WIFI" and is connected.
	    Context context = inContext.getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager) context
	     .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null)
	     {
	         NetworkInfo[] info = connectivity.getAllNetworkInfo();
	         if (info != null)
	             for (int i = 0; i < info.length; i++)
	                 if (info[i].getTypeName().toUpperCase().equals("WIFI") && info[i].isConnected())
	                     {
	                         return true;
	                     }
	            }
	    return false;
	}
	
	public static boolean checkWifiStatus(Context mCtx){
		// Asks only for the TYPE_WIFI entry. Only the CONNECTED state counts, so CONNECTING gives
		// false.
		ConnectivityManager cm = (ConnectivityManager)mCtx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
        	 NetworkInfo nwInfo= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	 return nwInfo.getState()==NetworkInfo.State.CONNECTED;
        }
        return false;
	}
	
	/**
	 * Instance method, unlike its neighbours, so it needs an instance of a subclass of this
	 * abstract class. A missing mobile entry gives false.
	 */
	public boolean checkGprsStatus(Context mCtx) {
		ConnectivityManager mConnectivity = (ConnectivityManager) mCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = mConnectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * Any network type counts, and a network still connecting also counts as available, unlike
	 * isOnline and checkWifiStatus.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        }
        return false;
	}
	
	/**
	 * 判断网络
	 */
	// 判断当前的网络情况
	public static String checkNetType(Context context) {
		// Returns "unknown" when there is no manager, no active network, or the network is
		// unavailable; "WIFI" for Wi-Fi; and otherwise the network's extra info, which may be
		// null.
		String netType = "unknown";
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				// 当前网络可用
				String type = info.getTypeName();
				if (type.equalsIgnoreCase("wifi")) {
					// WIFI上网
					netType = "WIFI";
				} else {
					// 2G/3G/4G上网
					netType = info.getExtraInfo();
				}
			}
		}
		return netType;
	}
	
}
