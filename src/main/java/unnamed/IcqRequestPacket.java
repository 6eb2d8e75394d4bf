package unnamed;

/**
 * SNAC(0x15,2)：ICQ meta 請求
 */
public final class IcqRequestPacket extends SnacPacket {

  public IcqRequestPacket(String uin, int type, byte[] data, byte[] more) {
    super(0x15, 2, 0L, build(uin, type, data, more));
  }

  private static byte[] build(String uin, int type, byte[] data, byte[] more) {
    int length = 8 + data.length + more.length;
    ByteUtil b = new ByteUtil();
    b.write(new byte[] {0, 1, (byte) ((length + 2) >> 8), (byte) (length + 2), (byte) length, (byte) (length >> 8)});
    b.writeInt(Long.parseLong(uin), false);
    b.write(new byte[] {(byte) type, (byte) (type >> 8), (byte) Packet.nextSequence(), 0});
    b.write(data);
    b.write(more);
    return b.toByteArray();
  }
}
