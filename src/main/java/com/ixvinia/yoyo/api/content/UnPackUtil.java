/*
 * Extracts every entry of a zip file into an output folder, creating folders as needed. Each
 * entry's target is resolved to a canonical path, and entries that would land outside the output
 * folder are skipped.
 */
package com.ixvinia.yoyo.api.content;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnPackUtil {
    
    /**
     * 解压文件到指定目录
     * @param strZipFile 压缩文件
     * @param strOutPath 解压文件指定路径，如果没有将自动创建
     * @throws Exception
     */
    public static void unZipFolder(String strZipFile, String strOutPath) throws Exception
    {
        try{
            ZipFile zip = new ZipFile(new File(strZipFile));
            byte[] buffer = new byte[1024*10];
            int count = 0;
            // Canonical form with a trailing separator, so that the startsWith check cannot match
            // a sibling folder sharing the prefix, such as out and out2.
            String outDirPath = new File(strOutPath+File.separator).getCanonicalPath();
            if (!outDirPath.endsWith(File.separator)) {
                outDirPath += File.separator;
            }
            for (Enumeration<? extends ZipEntry> entries = (Enumeration<? extends ZipEntry>)zip.entries(); entries.hasMoreElements();) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                File temp = new File(strOutPath+File.separator+zipEntry.getName());
                // An entry named ../x resolves outside outDirPath and is skipped without writing
                // anything.
                if (!temp.getCanonicalPath().startsWith(outDirPath)) {
                    continue;
                }
                // A directory entry only makes its folder.
                if (zipEntry.isDirectory()) {
                    temp.mkdirs();
                    continue;
                }
                InputStream in = zip.getInputStream(zipEntry);
                // A zip need not contain folder entries, so each file's parent folder is created
                // when missing.
                if(!temp.getParentFile().exists()){
                    temp.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(temp);    
                while(true){
                    // Copies in 10 KB chunks until read returns -1 at the end of the entry.
                    count = in.read(buffer, 0, buffer.length);  
                    if(count == -1) break;
                    out.write(buffer, 0, count);   
                } 
                out.flush();
                out.close();     
                in.close();    
            }
            zip.close();
            
        }catch (Exception e) {
            // Every exception is printed and passed on, so callers see the failure.
            e.printStackTrace();
            throw e;
        }
    } 
}
