/*
 * Downloads animation packages one at a time on a background HandlerThread, unpacks each into its
 * animation folder, and broadcasts progress and errors through MessageCenter. Callers queue ids
 * with doDownloadAnimation, and each call posts message 100. The handler moves one id from the
 * waiting list into mDownloadingId and runs download. Cancelling either removes a queued id or
 * sets mDownloadingId to -1, which the copy loop checks between reads. mDownloadingId and
 * downloadPrecent are also read by callers asking for progress.
 */
package com.ixvinia.yoyo.api.content;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.ResouceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 资源下载器
 */
public class ResourceDownloader {
	
	/**
	 * Ids waiting to be downloaded, in request order; the list also serves as the lock for queue
	 * changes and cancel decisions.
	 */
	List<Long> mWaitingDownloadIds = new ArrayList<Long>();
	HandlerThread mDownloadThread = null;
	Handler mDownloadHandler = null;
	/**
	 * The id the worker is downloading, or -1 when idle or cancelled.
	 */
	private long mDownloadingId = -1;
	
	public static ResourceDownloader instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ResourceDownloader Intance(){
		if(instance == null){
			instance = new ResourceDownloader();
		}
		return instance;
	}

	/**
	 * The thread must be started before getLooper is called, otherwise there is no looper to give
	 * the handler.
	 */
	private ResourceDownloader(){
		mDownloadThread = new HandlerThread("download_thread");
		mDownloadThread.start();
		
		mDownloadHandler = new Handler(mDownloadThread.getLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				// Message 100 takes at most one queued id and downloads it. Every request posts its
				// own 100, so the queue is drained one id per pass and the thread then waits.
				if (msg.what == 100) {
					synchronized (mWaitingDownloadIds) {
						if (!mWaitingDownloadIds.isEmpty()) {
							mDownloadingId = mWaitingDownloadIds.remove(0);
						}
					}
					download();
				}
			}
		};
	}
	
	
	/**
	 * Runs on the download thread and returns at once when no id was taken from the queue. On
	 * success it writes the body to the animation resource path, unpacks it and sends a final 100
	 * percent message. Every failure path sends an error message with the id and a timeout text.
	 */
	private void download() {
		if (mDownloadingId < 0) {
			return;
		}
		
		File tempFile = null;
		try {
			int download_precent = 0;
			HttpClient client = new DefaultHttpClient(); 
        	HttpGet httpGet = new HttpGet(getFullDownloadUrl(mDownloadingId));
            HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();  
			InputStream is = entity.getContent();
			int code = response.getStatusLine().getStatusCode();
			
			// Only a present body with status 200 is saved; anything else goes to the error
			// branch.
			if (is != null && code == HttpStatus.SC_OK) { 
				tempFile = new File(PathUtil.getExternalAnimationResPath(mDownloadingId));
				// Any old file at the target path is removed, so the write starts from an empty
				// file.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				FileUtils.creatFile(PathUtil.getExternalAnimationResPath(mDownloadingId));
				
				BufferedInputStream bis= new BufferedInputStream(is);
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[4096];
                int tran_len = 0;
                long readLen = 0;
                while ((tran_len=bis.read(buffer))!=-1 && mDownloadingId != -1/*等于-1意味着调用了doCancelDownloadAnimation*/){  
                	bos.write(buffer,0, tran_len);
                	readLen += tran_len;
                	// Example: length 1,000,000 and readLen 160,000 give 16, which is at least 15
                	// above 0, so 16 is broadcast; the next broadcast comes at 31 or more. When
                	// the length is unknown, getContentLength is negative and no progress messages
                	// are sent.
                	int progress = (int)((readLen/(double)length)*100);
                	if (progress - download_precent >= 15) {
                		download_precent = progress;
                		Message msg = Message.obtain();
                		// MSG_UPDATE_ANIMATION_DOWNLOAD_INFO is progress: arg1 is the percent, arg2 is 100 as the maximum, and
                		// obj is the animation id.
                		msg.what = MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO;
                		downloadPrecent = download_precent >= 100 ? 99 : download_precent;//避免此处就已经变成100了，而真正下载完成却又执行一些耗时操作。最终进度变成100%
                		msg.arg1 = downloadPrecent;
                		msg.arg2 = 100;
                		msg.obj = mDownloadingId;
                		MessageCenter.broadcast(msg);
                	}
                }  
                bos.flush();
                fileOutputStream.flush();
                bos.close();
                fileOutputStream.close();
                is.close();
                bis.close();  
                // A cancel during the copy leaves mDownloadingId at -1, so the loop has already
                // stopped and the partial file is deleted instead of unpacked.
                if (tempFile.exists() && mDownloadingId != -1) {//等于-1意味着已经被取消，不需要执行解压操作
                	//下载成功，解压到指定目录
                	ZipUtils.upZipFile(tempFile, PathUtil.getExternalAnimationRootPath(mDownloadingId));//下载+解压总共进度100%
                	Message msg = Message.obtain();
            		msg.what = MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO;
            		msg.arg1 = 100;
            		msg.arg2 = 100;
            		
            		msg.obj = mDownloadingId;
            		downloadPrecent = download_precent;
            		MessageCenter.broadcast(msg);
				}else if (mDownloadingId == -1) {//已经被取消下载掉它
					FileUtils.deleteFile(tempFile.getPath());
				}
			}else{
				// A null body or a status other than 200 is reported as MSG_ANIMATION_DOWNLOAD_ERROR_INFO, with obj set
				// to {id, error text}.
				Message msg = Message.obtain();
				msg.what = MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO;
				msg.obj = new Object[]{mDownloadingId,ResouceUtil.loadStringById(R.string.err_net_timeout)};
				MessageCenter.broadcast(msg);
			}
        } catch (ClientProtocolException e) {  
        	e.printStackTrace();
        	if (tempFile != null) {
				tempFile.delete();
			}
        	Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO;
			msg.obj = new Object[]{mDownloadingId,ResouceUtil.loadStringById(R.string.err_net_timeout)};
			MessageCenter.broadcast(msg);
        } catch (IOException e) {  
        	e.printStackTrace();
        	if (tempFile != null) {
				tempFile.delete();
			}
        	Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO;
			msg.obj = new Object[]{mDownloadingId,ResouceUtil.loadStringById(R.string.err_net_timeout)};
			MessageCenter.broadcast(msg);
        } catch (Exception e){
        	e.printStackTrace();
        	if (tempFile != null) {
				tempFile.delete();
			}
        	Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO;
			msg.obj = new Object[]{mDownloadingId,ResouceUtil.loadStringById(R.string.err_net_timeout)};
			MessageCenter.broadcast(msg);
        }
		
		// Reset after every pass, success or failure, so the next message 100 can take a new id
		// and progress queries for this id return -1.
		mDownloadingId = -1;
		downloadPrecent = 0;
	}


	/**
	 * Ignores an id that is already waiting or being downloaded. Otherwise it queues the id and
	 * posts one message 100 for it.
	 */
	public void doDownloadAnimation(long animationId) {
		synchronized (mWaitingDownloadIds) {
			if(mWaitingDownloadIds.contains(animationId) || mDownloadingId == animationId){
				return;
			}
			mWaitingDownloadIds.add(animationId);
		}
		
		mDownloadHandler.sendEmptyMessage(100);
	}
	/**
	 * 
	 * @param animationId 给定的动画ID
	 * @return 1、给定的ID存在于排队队列中：取消下载一定成功；2、给定的ID就是当前正在下载项；3、给定的ID无效（已经下完，或未提交下载）
	 */
	public boolean doCancelDownloadAnimation(long animationId){
		synchronized (mWaitingDownloadIds) {
			if(mWaitingDownloadIds.contains(animationId)){
				// The long argument cannot become an int index, so it is boxed and remove(Object)
				// deletes the matching id.
				mWaitingDownloadIds.remove(animationId);
				return true;
			}else if(animationId == mDownloadingId){
				mDownloadingId = -1;
			}
		}
		
		return false;
	}
	
	/**
	 * quit drops pending messages, so queued downloads never start; a download already in
	 * handleMessage is not stopped by this.
	 */
	public void destroy(){
		mWaitingDownloadIds.clear();
		mDownloadThread.quit();
	}
	
	/**
	 * The last percent broadcast for mDownloadingId, held at 99 at most until unpacking finishes.
	 */
	private int downloadPrecent = 0;
	
	/**
	 * @param animationID 给定的动画ID
	 * @return 动画的下载进度，0%表示还没有下载，100%表示已经下载完成。
	 * 			给定的ID无效、或已下载完成都将返回-1
	 */
	public int getDownloadProgressInPercent(long animationID){
		if (mWaitingDownloadIds.contains(animationID)) {
			return 0;
		}else if(mDownloadingId == animationID){
			return downloadPrecent;
		}
		return -1;
	}
	
	/**
	 * Example: id 42 gives the resource base URL followed by "42.md2".
	 */
	public static String getFullDownloadUrl(long animationId){
		return MiYouApp.Instance().getResourceUrl()+animationId+".md2";
	}
	
	public interface IDownloadCallBack {
		public void doUpdateProgess(String title, int precentage);
	}
}
