package unnamed;

/**
 * 聯絡人狀態：code 0 online，-1 offline
 */
public final class StatusInfo {

  // ICQ status bits in the order they decide, and the code each gives
  private static final int[] BITS = {0x100, 6, 2, 2, 0x10, 4, 4, 3, 1, 1, 0x20, 5};
  private static final String[] NAMES = {"online", "away", "DND", "N/A", "occupied", "free for chat", "invisible"};

  public byte code = -1;

  public StatusInfo(int status) {
    if (status < 0) {
      return;
    }
    code = 0;
    for (int i = 0; i < BITS.length && code == 0; i += 2) {
      if ((status & BITS[i]) != 0) {
        code = (byte) BITS[i + 1];
      }
    }
  }

  public final String toString() {
    return code < 0 ? Lang.getString("offline") : NAMES[code];
  }
}
