/*
 * Extracts every entry of a zip into destDir with zip4j, and sets the password only when the
 * archive is encrypted. zip4j errors propagate as ZipException.
 */
package com.galvovex.foundersdk.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtil {
	public static void unzip(String zipPath, String destDir, String password) throws ZipException {
		ZipFile zip = new ZipFile(zipPath);
		if (zip.isEncrypted()) {
			zip.setPassword(password.toCharArray());
		}
		zip.extractAll(destDir);
	}
}
