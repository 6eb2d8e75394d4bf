package unnamed;

/**
 * 字串編碼工具
 */
public final class StringUtil {

  public static String decode(byte[] b, int o, int len) {
    return decodeWithCharset(b, o, len, (byte) 1);
  }

  // charset: 1 UTF-8, 2 UCS-2BE, else the platform default
  public static String decodeWithCharset(byte[] b, int o, int len, byte charset) {
    try {
      if (charset == 2) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i + 1 < len; i += 2) {
          sb.append((char) ByteUtil.getWordBE(b, o + i));
        }
        return sb.toString();
      }
      return charset == 1 ? new String(b, o, len, "UTF-8") : new String(b, o, len);
    } catch (Exception ex) {
      return "";
    }
  }

  public static String bytesToText(byte[] b) {
    return decode(b, 0, b.length);
  }

  public static String normalize(String s) {
    return ByteUtil.replace(ByteUtil.replace(s, "\r\n", "\n"), "\r", "\n").trim();
  }

  public static byte[] encodeText(String s, boolean utf8) {
    try {
      return utf8 ? s.getBytes("UTF-8") : s.getBytes();
    } catch (Exception ex) {
      return s.getBytes();
    }
  }

  public static byte[] toBytes(String s) {
    return encodeText(s, true);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static String formatSize(int size, boolean exact) {
    if (size < 1024) {
      return size + " B";
    }
    String kb = (size + 512) / 1024 + " KB";
    return exact ? kb + " (" + size + " B)" : kb;
  }
}
