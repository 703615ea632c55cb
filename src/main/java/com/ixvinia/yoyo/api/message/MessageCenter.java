/*
 * Keeps a process-wide list of Handlers and delivers a copy of each broadcast message to every one
 * of them. All list access is synchronized on the class, so registration and broadcast may come
 * from any thread. Each handler then processes its copy on its own looper thread.
 */
package com.ixvinia.yoyo.api.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageCenter {

	public final static int MSG_ADD_FAVORITE = 0x100; 
	
	public final static int MSG_DELETE_FAVORITE = 0x101; 
	
	public final static int MSG_UPDATE_ANIMATION_DOWNLOAD_INFO = 0x102;
	
	public final static int MSG_ANIMATION_DOWNLOAD_ERROR_INFO = 0x103;
	
	public final static int MSG_CHARGE_SUCCESS = 0x104;
	
	public final static int MSG_CHARGE_FAILED = 0x105;
	
	public final static int MSG_OBTAIN_POINTS = 0x106;
	
	public final static int MSG_WEALTH_CHANGED = 0x107;
	
	public final static int MSG_DIY_AD_SUCCESS = 0x108;
	
	private static List<Handler> observerHandler;
	
	static {
		observerHandler = new ArrayList<Handler>();
	}
	
	public synchronized static void addNewObserver(Handler h) {
		// Registering the same handler twice keeps a single entry, so it gets one copy per
		// broadcast.
		if (!observerHandler.contains(h)) {
			observerHandler.add(h);
		}
	}

	public synchronized static void removeObserver(Handler h) {
		observerHandler.remove(h);
	}

	public synchronized static void broadcast(Message msg) {
		
		for (Handler handler : observerHandler) {
			// A Message can sit in only one queue, so each handler gets its own copy; the caller's
			// msg is never sent and stays the caller's to reuse.
			Message im = Message.obtain(msg);
			im.setTarget(handler);
			handler.sendMessage(im);
		}
	} 
	
	public synchronized static void clear() {
		observerHandler.clear();
	}
}
