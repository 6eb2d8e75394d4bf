package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 位元組工具，也是可增長的位元組緩衝
 */
public final class ByteUtil extends ByteArrayOutputStream {

  private static final Random random = new Random();

  public final void writeInt(long v, boolean bigEndian) {
    byte[] b = new byte[4];
    for (int i = 0; i < 4; i++) {
      b[bigEndian ? i : 3 - i] = (byte) (v >> (24 - 8 * i));
    }
    write(b, 0, 4);
  }

  public final void write(byte[] b) {
    write(b, 0, b.length);
  }

  public static int getByte(byte[] b, int o) {
    return b[o] & 0xff;
  }

  public static int getWord(byte[] b, int o, boolean bigEndian) {
    return bigEndian ? (getByte(b, o) << 8) | getByte(b, o + 1) : (getByte(b, o + 1) << 8) | getByte(b, o);
  }

  public static int getWordBE(byte[] b, int o) {
    return getWord(b, o, true);
  }

  public static long getDWord(byte[] b, int o, boolean bigEndian) {
    long hi = getWord(b, o, bigEndian), lo = getWord(b, o + 2, bigEndian);
    return bigEndian ? (hi << 16) | lo : (lo << 16) | hi;
  }

  public static long getDWordBE(byte[] b, int o) {
    return getDWord(b, o, true);
  }

  // TLV: type(2) length(2) value
  public static byte[] getTlvValue(byte[] b, int o) {
    if (o + 4 > b.length || o + 4 + getWordBE(b, o + 2) > b.length) {
      return null;
    }
    byte[] v = new byte[getWordBE(b, o + 2)];
    System.arraycopy(b, o + 4, v, 0, v.length);
    return v;
  }

  public static void putByte(byte[] b, int o, int v) {
    b[o] = (byte) v;
  }

  public static void putWord(byte[] b, int o, int v, boolean bigEndian) {
    b[bigEndian ? o : o + 1] = (byte) (v >> 8);
    b[bigEndian ? o + 1 : o] = (byte) v;
  }

  public static void putWordBE(byte[] b, int o, int v) {
    putWord(b, o, v, true);
  }

  public static int parseInt(String s, int def) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception ex) {
      return def;
    }
  }

  // server seconds (UTC) -> local seconds
  public static long convertTime(long time) {
    return time + TimeZone.getDefault().getRawOffset() / 1000;
  }

  public static long bytesToLong(byte[] b) {
    long v = 0;
    for (int i = 0; i < b.length; i++) {
      v = (v << 8) | (b[i] & 0xff);
    }
    return v;
  }

  public static long currentTime() {
    return System.currentTimeMillis() / 1000;
  }

  public static String replace(String s, String from, String to) {
    StringBuffer sb = new StringBuffer();
    int start = 0, i;
    while ((i = s.indexOf(from, start)) >= 0) {
      sb.append(s.substring(start, i)).append(to);
      start = i + from.length();
    }
    return sb.append(s.substring(start)).toString();
  }

  private static final String[] XML = {"&", "&amp;", "<", "&lt;", ">", "&gt;", "\"", "&quot;", "'", "&apos;"};

  public static String xmlEscape(String s) {
    for (int i = 0; i < XML.length; i += 2) {
      s = replace(s, XML[i], XML[i + 1]);
    }
    return s;
  }

  public static String xmlUnescape(String s) {
    for (int i = XML.length - 2; i >= 0; i -= 2) {
      s = replace(s, XML[i + 1], XML[i]);
    }
    return s;
  }

  public static String[] split(String s, char c) {
    Vector parts = new Vector();
    int start = 0, i;
    while ((i = s.indexOf(c, start)) >= 0) {
      parts.addElement(s.substring(start, i));
      start = i + 1;
    }
    parts.addElement(s.substring(start));
    String[] ret = new String[parts.size()];
    parts.copyInto(ret);
    return ret;
  }

  private static String two(int v) {
    return v < 10 ? "0" + v : String.valueOf(v);
  }

  // seconds -> "HH:MM", with the date "DD.MM.YYYY HH:MM"
  public static String formatTime(long time, boolean withDate) {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(time * 1000));
    String hm = two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    if (!withDate) {
      return hm;
    }
    return two(c.get(Calendar.DAY_OF_MONTH)) + "." + two(c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR) + " " + hm;
  }

  public static int nextRandom() {
    return random.nextInt() & 0x7fffffff;
  }

  public static boolean isIpAddress(String s) {
    String[] parts = split(s, '.');
    for (int i = 0; i < parts.length; i++) {
      int v = parseInt(parts[i], -1);
      if (v < 0 || v > 255) {
        return false;
      }
    }
    return parts.length == 4;
  }

  public static byte[] ipToBytes(String s) {
    String[] parts = split(s, '.');
    byte[] b = new byte[4];
    for (int i = 0; i < 4 && i < parts.length; i++) {
      b[i] = (byte) parseInt(parts[i], 0);
    }
    return b;
  }
}
