package unnamed;

/**
 * 一筆對話紀錄
 */
public final class HistoryRecord {

  // 0 received, 1 sent
  public byte direction;
  public String message, sender, time;
}
