/*
 * Static helpers for app file I/O. They build paths by joining a directory and a name with '/',
 * create and delete files and directory trees, copy streams or byte arrays into files, and read
 * files back as streams, bytes or text. Reads can come from the file system, from the app's assets
 * (through the ASSETS_FILE_MODE prefix or a Context), or from app-private storage. Many methods
 * catch their own exceptions and report failure with null or an empty string, while readString,
 * readFile and the asset and private text readers signal an unreadable source with
 * FileNotFoundException. The last group checks external storage state, free space and the write
 * permission.
 */
package com.ixvinia.yoyo.api.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.util.Log;

import com.ixvinia.yoyo.MiYouApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	/**
	 * Prefix that readToInputStream treats as an assets reference; the text after it is opened as
	 * an asset path.
	 */
	public static final String ASSETS_FILE_MODE = "file://assets/";

	private static final String TAG = "FileUtils";
	
	/**
	 * Joins with a single '/' and does not check for an existing separator, so "a/" and "b" give
	 * "a//b".
	 */
	public static String getFilePath(String dirPath, String fileName) {
		return dirPath + "/" + fileName;
	}

	public static File creatFile(String dirPath, String fileName)
			throws IOException {
		return creatFile(getFilePath(dirPath, fileName));
	}

	/**
	 * Parents are created before createNewFile, which fails for a missing directory; an existing
	 * file is left as is and still returned.
	 */
	public static File creatFile(String fullpath) throws IOException {
		File file = new File(fullpath);
		creatDirs(file.getParent());
		file.createNewFile();
		return file;
	}

	/**
	 * mkdirs creates every missing ancestor; its result is ignored, so the returned File may not
	 * exist if creation failed.
	 */
	public static File creatDirs(String dirName) {
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	public static boolean isFileExist(String path, String fileName) {
		File file = new File(getFilePath(path, fileName));
		return file.exists();
	}

	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	public static boolean deleteFile(String path, String fileName) {
		return deleteFile(getFilePath(path, fileName));
	}

	/**
	 * The result reports whether the path existed before the call, not whether delete() succeeded.
	 */
	public static boolean deleteFile(String fullPath) {
		boolean flag = false;
		File f = new File(fullPath);
		if (f.exists()) {
			f.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Copies the stream to dirpath/fileName in 1024-byte chunks until read returns -1. The caller
	 * keeps inputStream: it is read to the end but not closed here. Returns null if the file could
	 * not be created; if the copy fails later, the partly written file is still returned.
	 */
	public static File writeFromInput(String dirpath, String fileName,
			InputStream inputStream) {
		File file = null;
		OutputStream outputStream = null;
		try {
			creatDirs(dirpath);
			file = creatFile(dirpath, fileName);
			outputStream = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}

			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Any existing file at the path is deleted first, so the result holds exactly buffer's bytes;
	 * null is returned when the file cannot be created.
	 */
	public static File writeFromBuffer(String dirpath, String fileName,
			byte[] buffer) {
		File file = null;
		OutputStream outputStream = null;
		String path = FileUtils.getFilePath(dirpath, fileName);
		try {
			FileUtils.creatDirs(dirpath);
			FileUtils.deleteFile(path);
			file = FileUtils.creatFile(path);
			outputStream = new FileOutputStream(file);

			outputStream.write(buffer);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Takes a full path and derives the directory from the text before the last '/', so
	 * "/x/y/z.bin" creates "/x/y". A path with no '/' makes substring throw, which is caught, and
	 * null is returned.
	 */
	public static File writeFromBuffer(String fileName, byte[] buffer) {

		File file = null;
		OutputStream outputStream = null;

		try {
			int indexOfLastSplit = fileName.lastIndexOf('/');
			String dirPath = fileName.substring(0, indexOfLastSplit);
			FileUtils.creatDirs(dirPath);
			FileUtils.deleteFile(fileName);
			file = FileUtils.creatFile(fileName);
			outputStream = new FileOutputStream(file);

			outputStream.write(buffer);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Opens either an asset or a plain file. For ASSETS_FILE_MODE + "data/img/a5.png" the prefix
	 * is stripped and "data/img/a5.png" is opened through MiYouApp's AssetManager. Any failure,
	 * including a missing file, yields null instead of an exception; the caller must close the
	 * returned stream.
	 */
	public static InputStream readToInputStream(String filePath) {
		InputStream inputStream = null;
		
		if(filePath.startsWith(ASSETS_FILE_MODE)){
			try{
				String assetsPath = filePath.substring(ASSETS_FILE_MODE.length());
				inputStream = MiYouApp.Instance().getAssets().open(assetsPath);
			}catch(Exception e){
			}
		}else{
			try {
				if (!isFileExist(filePath)) {
					inputStream = null;
				} else {
					inputStream = new FileInputStream(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

		return inputStream;
	}

	/**
	 * Same as the plain-file branch above for dirPath/fileName; the assets prefix is not
	 * recognised here.
	 */
	public static InputStream readToInputStream(String dirPath, String fileName) {
		InputStream inputStream = null;
		try {
			if (!isFileExist(dirPath, fileName)) {
				inputStream = null;
			} else {
				inputStream = new FileInputStream(
						getFilePath(dirPath, fileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Reads the file as UTF-8 line by line and joins the lines without their terminators, so
	 * "a\nb\n" becomes "ab". A missing path throws FileNotFoundException; a directory or a read
	 * error gives the empty string.
	 */
	public static String readString(String fullPath) throws FileNotFoundException {
		String strFilePath = fullPath;
		String strContent = "";

		if (!isFileExist(strFilePath)) {
			throw new FileNotFoundException();
		}

		InputStreamReader in = null;
		BufferedReader buffreader = null;
		try {
			String encoding = "utf-8";
			File file = new File(strFilePath);
			StringBuffer buffer = new StringBuffer();
			if (file.isFile()) {
				in = new InputStreamReader(new FileInputStream(file), encoding);
				buffreader = new BufferedReader(in);
				String txt = "";
				while ((txt = buffreader.readLine()) != null) {
					buffer.append(txt);
				}
				strContent = buffer.toString();
			}

		} catch (Exception e) {
			Log.d("path",strFilePath +" is error");
			e.printStackTrace();

		}finally{
			try {
				if(in != null){
					in.close();
				}
				if(buffreader != null){
					buffreader.close();
				}

			} catch (IOException e) {
				
			}
		}
		return strContent;

	}

	public static String readString(String dirPath, String fileName)
			throws FileNotFoundException {
		String strContent = readString(getFilePath(dirPath, fileName));

		return strContent;
	}
	
	public static byte[] readFile(String dirPath, String fileName)
			throws FileNotFoundException {

		return readFile(getFilePath(dirPath, fileName));
	}

	/**
	 * Reads the whole file into memory through a growing ByteArrayOutputStream. Any IOException,
	 * including a missing file, is rethrown as FileNotFoundException without the original cause.
	 */
	public static byte[] readFile(String fullPath) throws FileNotFoundException {
		byte[] returnFileContentBuffer = null;
		byte[] readBuffer = new byte[1024];
		int read = 0;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
			InputStream in = new FileInputStream(fullPath);

			// A zero-length read writes nothing and the loop goes on; only -1 at end of stream
			// stops it.
			while ((read = in.read(readBuffer, 0, readBuffer.length)) >= 0) {
				stream.write(readBuffer, 0, read);
			}
			in.close();
			returnFileContentBuffer = stream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileNotFoundException();
		}
		return returnFileContentBuffer;
	}


	/**
	 * Reads an asset as UTF-8 text with the same line joining as readString; any IOException, such
	 * as a missing asset, becomes FileNotFoundException.
	 */
	public static String readStringFromAssets(Context context, String fullPath) throws FileNotFoundException {
		String strContent = "";

		InputStreamReader in = null;
		BufferedReader buffreader = null;
		try {
			String encoding = "utf-8";
			
			StringBuffer buffer = new StringBuffer();
			InputStream istream = context.getAssets().open(fullPath);
				in = new InputStreamReader(istream, encoding);
				buffreader = new BufferedReader(in);
				String txt = "";
				while ((txt = buffreader.readLine()) != null) {
					buffer.append(txt);
				}
				strContent = buffer.toString();

		} catch (IOException e) {
			e.printStackTrace();
			throw new FileNotFoundException();
		} finally {
			try {
				if(in != null) {
					in.close();
				}
				if(buffreader != null) {
					buffreader.close();
				}
			} catch (IOException e) {
			}
		}
		return strContent;
	}
	
	/**
	 * Deletes depth-first, children before their directory, because File.delete removes a
	 * directory only when it is empty. Failures are ignored.
	 */
	public static void deleteFiles(File path) {
	    if(path.isDirectory()){
            String[] files=path.list();
            for (String f : files) {
                File temp=new File(path,f);
                deleteFiles(temp);
            }
        }
        path.delete();  
	} 



	public static class SDCardNotReadyException extends Exception {
		private static final long serialVersionUID = -2453501875865128748L;

	}

	public static class SDCardHasNotEnoughSpaceException extends Exception {
		private static final long serialVersionUID = 4750343035449068942L;
	}

	/**
	 * Throws SDCardNotReadyException unless external storage is mounted, then requires at least 10
	 * MB free.
	 */
	public static void checkSDCard(Context context)throws SDCardNotReadyException,SDCardHasNotEnoughSpaceException {
		if (!sdcardReady(context)) {
			throw new SDCardNotReadyException();
		}
		File path = android.os.Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Free space is block size times available blocks, truncated to whole megabytes: with
		// 4096-byte blocks, 2560 blocks give exactly 10 and pass, while 2559 give 9 and fail.
		boolean hasEnoughSpace = (blockSize * availCount / 1024 / 1024) >= 10;// 必须预留10MB空间
		if (!hasEnoughSpace) {
			throw new SDCardHasNotEnoughSpaceException();
		}
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as ready; a read-only mount is reported as not ready.
	 */
	public static boolean sdcardReady(Context context){
		String status = android.os.Environment.getExternalStorageState();
		return android.os.Environment.MEDIA_MOUNTED.equals(status);
	}
	
	/**
	 * True only for PERMISSION_DENIED, checked against this app's own package name.
	 */
	public static boolean noPermission(String permName,Context context, PackageManager pm){     
	       return PackageManager.PERMISSION_DENIED==pm.checkPermission(permName, context.getPackageName());
	}
	
	public static boolean noSdcardPermission(Context context){
		PackageManager pm=context.getPackageManager();             
		return  noPermission("android.permission.WRITE_EXTERNAL_STORAGE", context,pm);    
	}
	
	/**
	 * Reads a file from app-private storage via openFileInput, joining lines as readString does. A
	 * name rejected by StringUtil.isNullOrEmpty, or a file that cannot be opened, throws
	 * FileNotFoundException; read errors after opening give the empty string.
	 */
	public static String readStringFromPrivate(Context context, String fileName) throws FileNotFoundException {
		String strContent = "";

		if(StringUtil.isNullOrEmpty(fileName)) {
			throw new FileNotFoundException();
		}

		InputStream istream = context.openFileInput(fileName);
		if(istream != null) {
			String encoding = "UTF-8";
			StringBuffer buffer = new StringBuffer();
			try {
				InputStreamReader in = new InputStreamReader(istream, encoding);
				BufferedReader buffreader = new BufferedReader(in);
				String txt = "";
				while ((txt = buffreader.readLine()) != null) {
					buffer.append(txt);
				}
				strContent = buffer.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strContent;
	}
}
