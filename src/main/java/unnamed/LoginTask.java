package unnamed;

/**
 * 登入：hello、重新導向與 cookie、聯絡人清單、狀態
 */
public final class LoginTask extends Task {

  private static final int[] ROAST = {0xF3, 0x26, 0x81, 0xC4, 0x39, 0x86, 0xDB, 0x92,
      0x71, 0xA3, 0xB9, 0xE6, 0x53, 0x7A, 0x95, 0x7C};

  private final String uin, password, clientInfo;

  public LoginTask(String uin, String password, String clientInfo) throws ProtocolException {
    if (StringUtil.isEmpty(uin) || StringUtil.isEmpty(password)) {
      throw new ProtocolException(116, 0, (byte) 0);
    }
    this.uin = uin;
    this.password = password;
    this.clientInfo = clientInfo;
  }

  public final boolean isBlocking() {
    return true;
  }

  private static ByteUtil hello() {
    ByteUtil b = new ByteUtil();
    b.writeInt(1, true);
    return b;
  }

  private static void tlv(ByteUtil b, int type, byte[] value) {
    b.write(new byte[] {(byte) (type >> 8), (byte) type, (byte) (value.length >> 8), (byte) value.length});
    b.write(value);
  }

  private void send(int family, int command, byte[] data) throws ProtocolException {
    dispatcher.source.send(new SnacPacket(family, command, 0L, data));
  }

  public final void execute() throws ProtocolException {
    Transport source = dispatcher.source;
    for (int i = 1; ; i++) {
      try {
        source.connect(Settings.getString(3));
        break;
      } catch (ProtocolException ex) {
        if (i >= source.getMaxAttempts()) {
          throw ex;
        }
      }
    }
    byte[] roasted = StringUtil.toBytes(password);
    for (int i = 0; i < roasted.length; i++) {
      roasted[i] ^= ROAST[i % 16];
    }
    ByteUtil b = hello();
    tlv(b, 1, StringUtil.toBytes(uin));
    tlv(b, 2, roasted);
    tlv(b, 3, StringUtil.toBytes(clientInfo));
    source.send(new Packet(1, b.toByteArray()));
  }

  public final boolean handlePacket(Packet packet) throws ProtocolException {
    if (packet instanceof TaggedRecord && ((TaggedRecord) packet).getKind() == 1) {
      // redirect to the BOS server with the cookie
      TaggedRecord record = (TaggedRecord) packet;
      dispatcher.source.connect(record.recordValue);
      ByteUtil b = hello();
      tlv(b, 6, record.recordData);
      dispatcher.source.send(new Packet(1, b.toByteArray()));
      return true;
    }
    if (!(packet instanceof SnacPacket)) {
      return false;
    }
    SnacPacket snac = (SnacPacket) packet;
    if (snac.getFamily() == 1 && snac.getCommand() == 3) {
      send(0x13, 4, new byte[0]);
      ByteUtil status = new ByteUtil();
      status.write(new byte[] {0, 6, 0, 4});
      status.writeInt(account.getOwnStatus(), true);
      send(1, 0x1e, status.toByteArray());
      send(1, 2, new byte[0]);
      return true;
    }
    if (snac.getFamily() == 0x13 && snac.getCommand() == 6) {
      // version, count, items: name, group, id, type, TLVs
      byte[] data = snac.getData();
      int pos = 3;
      for (int i = ByteUtil.getWordBE(data, 1); i > 0; i--) {
        int length = ByteUtil.getWordBE(data, pos);
        String name = StringUtil.decode(data, pos + 2, length);
        pos += 2 + length;
        if (ByteUtil.getWordBE(data, pos + 4) == 0 && account.getContact(name) == null) {
          account.addContact(account.createContact(name, name));
        }
        pos += 8 + ByteUtil.getWordBE(data, pos + 6);
      }
      account.signedIn();
      dispatcher.autoRefresh = true;
      done = true;
      return true;
    }
    return false;
  }
}
