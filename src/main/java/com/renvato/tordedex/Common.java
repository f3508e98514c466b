/*
 * Unpacks every entry of a zip archive into a directory tree under dstPath. Each file entry is
 * copied through a 10 KiB buffer, and every stream and the archive are closed even when a copy
 * fails.
 */
package com.renvato.tordedex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Common {

	// 解压 zip 的每个条目到 dstPath 下, 按需创建目录; zip 损坏时抛出异常
	public static void upZipFile(File zip, String dstPath) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved relative to dstPath, so an entry "a/b.txt" is written
				// to dstPath/a/b.txt.
				File dst = new File(dstPath, entry.getName());
				if (entry.isDirectory()) {
					dst.mkdirs();
					continue;
				}
				// The parent folders are created here as well, because an archive can list a file
				// without a separate entry for its folder.
				dst.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buff = new byte[1024 * 10];
					int len;
					while ((len = in.read(buff)) != -1) {
						out.write(buff, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
