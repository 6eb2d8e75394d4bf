package unnamed;

/**
 * 外掛訊息 (message type 26)
 */
public abstract class PluginMessage {

  public IcqContact context;
  public long cookieHigh, cookieLow;

  protected PluginMessage(IcqContact context) {
    this.context = context;
  }

  // plugin block: length(2) GUID(16) function(2) name length(4 LE) name, 15 bytes, then the body
  public static PluginMessage parse(Progress account, byte[] data, int offset, String uin) {
    byte[] guid = new byte[16];
    System.arraycopy(data, offset + 2, guid, 0, 16);
    if (AwayNotification.PLUGIN_ID.equals(new KeyBlock(guid))) {
      return AwayNotification.parse(account, uin, data, offset + 24 + (int) ByteUtil.getDWord(data, offset + 20, false) + 15);
    }
    return null;
  }

  public abstract KeyBlock getKind();

  public abstract void enqueue();

  public abstract boolean isNotification();

  public abstract byte[] toBytes();

  public abstract String describe();
}
