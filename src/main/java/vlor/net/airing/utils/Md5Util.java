package vlor.net.airing.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * One MessageDigest is shared by all calls; digest() at the end resets it for the next file.
     */
    protected static MessageDigest digest = null;
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(Md5Util.class.getName() + "\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\u0723\ufffdMessageDigest\ufffd\ufffd\u05a7\ufffd\ufffdMD5Util\ufffd\ufffd");
            e.printStackTrace();
        }
    }

    /**
     * 获取文件 MD5
     */
    public static String fileMd5(File f) {
        // On IOException the result is "", never null.
        String s = "";
        try (InputStream fis = new FileInputStream(f)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            fis.close();
            // MD5 yields 16 bytes, which become 32 lowercase hex characters.
            return bytesToHex(digest.digest());
        } catch (IOException e) {
            digest.reset();
            e.printStackTrace();
        }
        return s;
    }

    /**
     * MD5 of the string's UTF-8 bytes, as 32 lowercase hex characters.
     */
    public static String md5(String s) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 组成字符串的方法二
     */
    private static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * 组成字符串的方法二辅劼1
     */
    private static String bytesToHexRange(byte[] bytes, int offset,
                                          int length) {
        StringBuffer hexBuffer = new StringBuffer(length * 2);
        int i = offset + length;
        for (int j = offset; j < i; ++j)
            appendHexByte(bytes[j], hexBuffer);
        return hexBuffer.toString();
    }

    /**
     * 组成字符串的方法二辅劼2
     */
    private static void appendHexByte(byte value, StringBuffer hexBuffer) {
        // Masking before the shift avoids sign extension on negative bytes. For example 0xA7 (-89)
        // gives index 0xA for 'a' and index 7 for '7', so "a7".
        char c1 = hexDigits[((value & 0xF0) >> 4)];
        char c2 = hexDigits[(value & 0xF)];
        hexBuffer.append(c1);
        hexBuffer.append(c2);
    }
}
