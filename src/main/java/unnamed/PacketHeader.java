package unnamed;

/**
 * 封包表頭
 *
 */
public final class PacketHeader extends Packet {

  private byte[] header = new byte[6];

  public PacketHeader() {
    command = 5;
    body = new byte[0];
  }

  /**
   * 產生表頭
   * @return byte[] 表頭
   */
  public final byte[] toBytes() {
    // 表頭標記 0x2A
    ByteUtil.putByte(header, 0, 0x2A);
    // 命令
    ByteUtil.putByte(header, 1, 5);
    // 編號
    ByteUtil.putWordBE(header, 2, nextSequence());
    // 封包長度
    ByteUtil.putWordBE(header, 4, 0);
    // The same array is returned and overwritten on every call. The length field is 0 to match the
    // empty body.
    return header;
  }

}
