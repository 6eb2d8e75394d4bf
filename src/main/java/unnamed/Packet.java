package unnamed;

/**
 * FLAP 封包：0x2A, channel, sequence, length, body
 */
public class Packet {

  public byte command;
  public byte[] body;

  private static int sequence = 0;

  public Packet() {
  }

  public Packet(int command, byte[] body) {
    this.command = (byte) command;
    this.body = body;
  }

  public static synchronized int nextSequence() {
    return sequence = (sequence + 1) & 0x7fff;
  }

  public byte[] toBytes() {
    byte[] b = new byte[6 + body.length];
    ByteUtil.putByte(b, 0, 0x2A);
    ByteUtil.putByte(b, 1, command);
    ByteUtil.putWordBE(b, 2, nextSequence());
    ByteUtil.putWordBE(b, 4, body.length);
    System.arraycopy(body, 0, b, 6, body.length);
    return b;
  }

  public static Packet parse(byte[] flap) throws ProtocolException {
    byte[] data = new byte[flap.length - 6];
    System.arraycopy(flap, 6, data, 0, data.length);
    switch (flap[1]) {
      case 4:
        return TaggedRecord.fromBytes(flap, 0, flap.length);
      case 5:
        return new PacketHeader();
      case 2:
        byte[] snac = new byte[data.length - 10];
        System.arraycopy(data, 10, snac, 0, snac.length);
        int family = ByteUtil.getWordBE(data, 0), command = ByteUtil.getWordBE(data, 2);
        if (family == 0x15 && command == 3) {
          return new MetaPacket(snac);
        }
        return new SnacPacket(family, command, ByteUtil.getDWordBE(data, 6), snac);
      default:
        return new Packet(flap[1], data);
    }
  }
}
