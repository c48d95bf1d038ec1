/*
 * Extracts every entry of a zip file into a directory using zip4j, passing failures on to the
 * caller as ZipException.
 */
package com.dortabex.Util.File;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ApacheZipUtils {

    /**
     * 將 zip 解壓到目錄
     */
    public static void readByApacheZipFile(String zipPath, File destDir) throws ZipException, IOException {
        new ZipFile(zipPath).extractAll(destDir.getAbsolutePath());
    }
}
