package unnamed;

/**
 * 把外掛訊息送給 context 的封包：通知 SNAC(4,6)，回應 SNAC(4,11)
 */
public final class RelaySession extends SnacPacket {

  public RelaySession(Progress account, PluginMessage message) {
    super(4, message.isNotification() ? 6 : 11, 0L, build(message));
  }

  private static byte[] build(PluginMessage message) {
    byte[] name = StringUtil.toBytes(message.describe()), body = message.toBytes();
    ByteUtil ext = new ByteUtil();
    ext.write(new byte[] {27, 0, 8, 0});
    ext.write(new byte[25]);
    ext.write(new byte[] {14, 0});
    ext.write(new byte[14]);
    // type 26, flags, status, priority, text length 1, text ""
    ext.write(new byte[] {26, 0, 0, 0, 0, 0, 1, 0, 0});
    ext.write(new byte[] {79, 0});
    ext.write(message.getKind().key);
    ext.write(new byte[] {8, 0});
    ext.writeInt(name.length, false);
    ext.write(name);
    ext.write(new byte[15]);
    ext.writeInt(body.length, false);
    ext.write(body);
    byte[] extData = ext.toByteArray();

    long high = message.cookieHigh, low = message.cookieLow;
    if (high == 0 && low == 0) {
      high = ByteUtil.nextRandom();
      low = ByteUtil.nextRandom();
    }
    byte[] uin = StringUtil.toBytes(message.context.getUin());
    ByteUtil b = new ByteUtil();
    b.writeInt(high, true);
    b.writeInt(low, true);
    b.write(new byte[] {0, 2, (byte) uin.length});
    b.write(uin);
    if (message.isNotification()) {
      ByteUtil rendezvous = new ByteUtil();
      rendezvous.write(new byte[2]);
      rendezvous.writeInt(high, true);
      rendezvous.writeInt(low, true);
      rendezvous.write(new byte[16]);
      rendezvous.write(new byte[] {0, 10, 0, 2, 0, 1, 0, 15, 0, 0, 0x27, 0x11, (byte) (extData.length >> 8), (byte) extData.length});
      rendezvous.write(extData);
      byte[] r = rendezvous.toByteArray();
      b.write(new byte[] {0, 5, (byte) (r.length >> 8), (byte) r.length});
      b.write(r);
    } else {
      b.write(new byte[] {0, 3});
      b.write(extData);
    }
    return b.toByteArray();
  }
}
