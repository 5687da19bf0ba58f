/*
 * Guesses a file's text encoding and defaults to GBK. A UTF-16LE, UTF-16BE or UTF-8 byte order
 * mark decides the result at once; otherwise the bytes are scanned for the first UTF-8 three-byte
 * sequence. Read errors are printed and GBK is returned.
 */
package com.garralin.cloudquery_leader.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MulFileUtil {

    /**
     * 判断文件的编码格式
     * @param file 文件
     * @return 文件编码格式
     */
    public static String getFileCharSet(File file) {

        String code = "GBK";
        byte[] bin = new byte[3];
        boolean flag = false;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            int c = bis.read(bin, 0, 3);

            if (c == -1) {
                code = "GBK";
            } else if (bin[0] == (byte) 0xFF && bin[1] == (byte) 0xFE) {
                code = "UTF-16LE";
                flag = true;
            } else if (bin[0] == (byte) 0xFE && bin[1] == (byte) 0xFF) {
                code = "UTF-16BE";
                flag = true;
            } else if (bin[0] == (byte) 0xEF && bin[1] == (byte) 0xBB
                    && bin[2] == (byte) 0xBF) {
                code = "UTF-8";
                flag = true;
            }
            // Rewinds to the start so the scan below sees the first bytes again.
            bis.reset();
            if (!flag) {
                while ((c = bis.read()) != -1) {
                    // A byte of 0xF0 or above, or a stray continuation byte, ends the scan and
                    // leaves GBK; ASCII bytes are skipped.
                    if (c >= 0xF0)
                        break;
                    if (0x80 <= c && c <= 0xBF)
                        break;
                    if (0xC0 <= c && c <= 0xDF) {
                        c = bis.read();
                        if (0x80 <= c && c <= 0xBF) {
                            continue;
                        } else {
                            break;
                        }
                    } else if (0xE0 <= c && c <= 0xEF) {
                        // A three-byte lead followed by two continuation bytes, e.g. E4 B8 AD,
                        // switches the result to UTF-8; either way the scan stops here, so only
                        // the first such lead is checked.
                        c = bis.read();
                        if (0x80 <= c && c <= 0xBF) {
                            c = bis.read();
                            if (0x80 <= c && c <= 0xBF) {
                                code = "UTF-8";
                            }
                        }
                        break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

}
