package unnamed;

/**
 * 字串編碼工具
 */
public final class StringUtil {

  // UTF-8; a byte that is not part of a UTF-8 sequence stays one char (0xFE separates fields)
  public static String decode(byte[] b, int o, int len) {
    StringBuffer sb = new StringBuffer();
    for (int i = o; i < o + len; i++) {
      int c = b[i] & 0xff, n = c >= 0xE0 && c < 0xF0 ? 2 : c >= 0xC0 && c < 0xE0 ? 1 : 0;
      for (int k = 1; k <= n; k++) {
        if (i + k >= o + len || (b[i + k] & 0xC0) != 0x80) {
          n = 0;
        }
      }
      for (int k = 1; k <= n; k++) {
        c = (k == 1 ? c & (n == 1 ? 0x1F : 0x0F) : c) << 6 | (b[i + k] & 0x3F);
      }
      sb.append((char) c);
      i += n;
    }
    return sb.toString();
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
      return charset == 1 ? decode(b, o, len) : new String(b, o, len);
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
