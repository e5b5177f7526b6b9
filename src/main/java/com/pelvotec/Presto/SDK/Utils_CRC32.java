/*
 * Computes the CRC-32 of a whole file by streaming it in 8 KB blocks, so memory use stays fixed
 * whatever the file size.
 */
package com.pelvotec.Presto.SDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Utils_CRC32 {

	// 파일 전체의 CRC32 값을 구한다.
	public static long crc32file(String fileName) throws IOException {
		
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(fileName);
		try {
			int read;
			byte[] buffer = new byte[8192];
			while ((read = in.read(buffer)) != -1) {
				crc.update(buffer, 0, read);
			}
		} finally {
			// Runs even when a read throws, so the file is never left open.
			in.close();
		}
		return crc.getValue();
	}
}
