package unnamed;

/**
 * SNAC: family, command, flags, request id, data (channel 2)
 */
public class SnacPacket extends Packet {

  public SnacPacket(int family, int command, long requestId, byte[] data) {
    super(2, new byte[10 + data.length]);
    ByteUtil.putWordBE(body, 0, family);
    ByteUtil.putWordBE(body, 2, command);
    ByteUtil.putWordBE(body, 6, (int) (requestId >> 16));
    ByteUtil.putWordBE(body, 8, (int) requestId);
    System.arraycopy(data, 0, body, 10, data.length);
  }

  public final int getFamily() {
    return ByteUtil.getWordBE(body, 0);
  }

  public final int getCommand() {
    return ByteUtil.getWordBE(body, 2);
  }

  public byte[] getData() {
    byte[] data = new byte[body.length - 10];
    System.arraycopy(body, 10, data, 0, data.length);
    return data;
  }
}
