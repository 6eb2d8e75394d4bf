/*
 * Keeps message history in one RMS record store per owner, named "hist" plus the owner's id.
 * appendRecord opens the store, creating it if needed, writes direction, message, uid and
 * formatted time with DataOutputStream, then closes it again; readRecord reads the same fields in
 * the same order. recordCount caches the count until close or an append resets it to -1.
 * Record-store exceptions are swallowed throughout, so callers get empty results instead of
 * errors.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 儲存聯絡人的所有訊息紀錄
 *
 */
public final class HistoryStore {

  // record
  RecordStore store;

  // owner
  Socket owner;

  // num
  private int cachedCount = -1;

  /**
   * Instances come only from forOwner.
   */
  private HistoryStore(Socket owner) {
    this.owner = owner;
  }

  public static HistoryStore forOwner(Socket owner) {
    return new HistoryStore(owner);
  }

  // open database
  public final void open(boolean create) {

    // safe open
    if (store == null) {

      // Does nothing if already open; when opening fails, store stays null, which recordCount
      // treats as zero records.
      try {

        // open
        store = RecordStore.openRecordStore(storeName(owner), create);

      } catch (Exception ex) {}
    }
  }

  // close database
  public final void close() {

    // safe close
    try {

      // close
      if (store != null) {
        // Even if closing throws, the lines below still drop the reference and reset the cached
        // count.
        store.closeRecordStore();
      }

    } catch (Exception ex) {}
    // set null
    store = null;
    // reset count
    cachedCount = -1;
  }

  /**
   * 儲存一筆對話紀錄至聯絡人的資料庫
   *
   * @param uid String
   * @param direction byte
   * @param message String
   * @param timestamp long
   */
  public final synchronized void appendRecord(String uid, byte direction,
                                              String message, long timestamp) {
    // 開啟
    open(true);
    try {

      // out
      ByteArrayOutputStream outStr = new ByteArrayOutputStream();

      // write
      DataOutputStream out = new DataOutputStream(outStr);

      // write data
      out.writeByte(direction);
      // The write order here must match the read order in readRecord.
      out.writeUTF(message);
      out.writeUTF(uid);
      // The time is stored as formatted text, so readRecord returns text, not milliseconds.
      out.writeUTF(ByteUtil.formatTime(timestamp, false));

      // produce data
      byte[] output = outStr.toByteArray();

      // write in
      store.addRecord(output, 0, output.length);

    } catch (Exception ex) {}

    // close
    close();

    // next time must count
    cachedCount = -1;
  }

  /**
   * 建立store name
   * @param socket Socket
   * @return String
   */
  private static String storeName(Socket socket) {
    // An owner id of 42 gives "hist42"; purgeOthers depends on this prefix.
    return new StringBuffer().append("hist")
        .append(socket.getId()).toString();
  }

  // count all record
  public final int recordCount() {

    // once only
    if (cachedCount < 0) {

      // Does not create the store, so a missing store counts as 0; the store is left open
      // afterwards.
      open(false);

      cachedCount = 0;
      try {

        if (store != null) {
          cachedCount = store.getNumRecords();
        }

      } catch (Exception ex) {}
    }

    return cachedCount;
  }

  // read specific entry
  public final HistoryRecord readRecord(int number) {

    open(false);

    // find
    HistoryRecord ret = new HistoryRecord();

    try {
      // RMS record ids start at 1, so the zero-based number is shifted by one.
      byte[] record = store.getRecord(number + 1);

      // read
      ByteArrayInputStream inStr = new ByteArrayInputStream(record);
      DataInputStream in = new DataInputStream(inStr);

      // read data
      ret.direction = in.readByte();
      ret.message = in.readUTF();
      ret.sender = in.readUTF();
      ret.time = in.readUTF();

    } catch (Exception ex) {
      // Any failure, including a null store, an unknown id or truncated data, yields an empty
      // record rather than null.
      ret.direction = 0;
      ret.message = "";
      ret.sender = "";
      ret.time = "";
    }

    return ret;
  }

  public final void loadHistory() {

    // history screen
    BaseScreen req = new HistoryScreen(this);

    // process
    req.show();
  }

  public final void deleteStore() {

    // Closes first, because RMS refuses to delete a store this MIDlet still has open.
    close();

    String name = storeName(owner);
    try {
      RecordStore.deleteRecordStore(name);
    } catch (Exception ex) {}

  }

  public final void purgeOthers(Socket keepOwner) {
    close();

    // With no owner to keep, keepStore is null and equals never matches, so every "hist" store is
    // deleted.
    String keepStore = keepOwner == null ? null : storeName(keepOwner);

    try {

      String[] stores = RecordStore.listRecordStores();
      for (int i = 0; i < stores.length; i++) {

        String name = stores[i];
        if (!name.startsWith("hist")) {
          continue;
        }
        if (name.equals(keepStore)) {
          continue;
        }
        // A store that fails to delete is skipped and the loop goes on.
        try {
          RecordStore.deleteRecordStore(name);
        } catch (Exception ex3) {}
      }

    } catch (Exception ex) {}

  }

  /**
   * Synchronized like appendRecord, so it cannot close the store in the middle of an append.
   */
  final synchronized void release() {

    // close
    close();
  }

}
