package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 設定值，存於 RecordStore
 */
public final class Settings {

  // id, label, default
  static final String[] ITEMS = {
    "1", "UIN", "", "2", "Password", "", "3", "Server host:port", "127.0.0.1:5190",
    "4", "Own status (0 online, 1 away, 2 DND, 4 N/A, 16 busy, 32 free, 256 invisible)", "0",
    "7", "Away reply (%TIME%)", "I am away since %TIME%", "8", "Proxy host", "127.0.0.1",
    "9", "Proxy port", "1080", "10", "Connect attempts", "1", "11", "Proxy user", "",
    "12", "Proxy password", "", "13", "Keep-alive seconds", "120",
    "19", "Away title", "Away", "20", "Away text", "I am not here",
    "76", "SOCKS version (0 v4, 1 v5, 2 auto)", "1",
    "83", "Connection (0 socket, 1 HTTP proxy, 2 SOCKS)", "0",
    "88", "Typing notices (0 off)", "1", "92", "Away index (-1 none)", "0",
    "128", "Keep-alive (1 on)", "1", "139", "Offline messages (1 on)", "1",
    "156", "Answer away queries (1 on)", "1", "158", "Ignore typing from unknown (1 on)", "0"
  };

  private static final String[] values = new String[ITEMS.length / 3];

  private static int index(int id) {
    for (int i = 0; i < ITEMS.length; i += 3) {
      if (Integer.parseInt(ITEMS[i]) == id) {
        return i / 3;
      }
    }
    throw new IllegalArgumentException("setting " + id);
  }

  public static String getString(int id) {
    int i = index(id);
    return values[i] == null ? ITEMS[i * 3 + 2] : values[i];
  }

  public static int getInt(int id) {
    return ByteUtil.parseInt(getString(id), Integer.parseInt(ITEMS[index(id) * 3 + 2]));
  }

  public static boolean getFlag(int id) {
    return getInt(id) > 0;
  }

  public static void set(int id, String value) {
    values[index(id)] = value;
  }

  public static String getClientInfo() {
    return "unnamed ICQ";
  }

  public static void load() {
    try {
      RecordStore rs = RecordStore.openRecordStore("settings", true);
      if (rs.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        for (int i = 0; i < values.length; i++) {
          values[i] = in.readUTF();
        }
      }
      rs.closeRecordStore();
    } catch (Exception ex) {}
  }

  public static void save() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < values.length; i++) {
        out.writeUTF(getString(Integer.parseInt(ITEMS[i * 3])));
      }
      byte[] b = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore("settings", true);
      if (rs.getNumRecords() > 0) {
        rs.setRecord(1, b, 0, b.length);
      } else {
        rs.addRecord(b, 0, b.length);
      }
      rs.closeRecordStore();
    } catch (Exception ex) {}
  }
}
