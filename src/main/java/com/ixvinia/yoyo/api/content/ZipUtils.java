/*
 * Extracts every entry of a zip file under a target folder, copying each file through one shared
 * 10 KB buffer and closing the archive even when extraction fails.
 */
package com.ixvinia.yoyo.api.content;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * 解压缩zip文件到指定目录。A file that is no zip throws ZipException.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[1024 * 10];
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folderPath, entry.getName());
				// Directory entries only create folders; file entries make their parent folders
				// themselves, since an archive need not list a directory before its files.
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream fos = new FileOutputStream(out);
				int count;
				while ((count = in.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
