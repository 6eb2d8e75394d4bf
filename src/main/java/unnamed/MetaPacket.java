package unnamed;

/**
 * SNAC(0x15,3)：ICQ meta 回應
 */
public final class MetaPacket extends SnacPacket {

  public final int type;
  private final byte[] meta;

  public MetaPacket(byte[] data) {
    super(0x15, 3, 0L, data);
    // TLV 1: length, uin, type, sequence (little-endian), then the block
    byte[] value = ByteUtil.getTlvValue(data, 0);
    type = ByteUtil.getWord(value, 6, false);
    meta = new byte[value.length - 10];
    System.arraycopy(value, 10, meta, 0, meta.length);
  }

  public final byte[] getData() {
    return meta;
  }
}
