/*
 * Builds and reads away-message exchanges carried as plugin messages tagged with PLUGIN_ID. parse
 * reads a length-prefixed string from incoming bytes and looks at its prefix. A reply starting
 * with "<NR>" has its title and description pulled out and stored on the contact. A query starting
 * with "<N>" is answered with a new AwayNotification holding an escaped XML reply, but only when
 * entry.isAway() is true and flag 156 is set. sendQuery builds the outgoing query and queues it
 * through a RelaySession wrapped in a ProtocolSession, the same path enqueue uses.
 */
package unnamed;

public final class AwayNotification extends PluginMessage {

  private String payload;

  public static final KeyBlock PLUGIN_ID = new KeyBlock(new byte[]{59, 96, -77, -17, -40, 42, 108, 69, -92, -32, -100,
      90, 94, 103, -24, 101});

  private AwayNotification(IcqContact context, String msg) {
    super(context);
    // message
    payload = msg;
  }

  public final KeyBlock getKind() {
    return PLUGIN_ID;
  }

  /**
   * Returns the unescaped text between the first "<t>" and the first "</t>", or "" when either tag
   * is missing or the closing tag comes first; the start skips the name plus two angle brackets,
   * so for t = "RES" in "<RES>x</RES>" the substring starts at 5.
   */
  private static String extractTag(String s, String t) {
    int tagStart = s.indexOf("<" + t + ">"), tagEnd = s.indexOf("</" + t + ">");
    if (tagStart >= 0 && tagEnd > tagStart) {
      return ByteUtil.xmlUnescape(s.substring(tagStart + t.length() + 2, tagEnd));
    }

    return "";
  }

  /**
   * Yields {"title", "desc"}, read by index 0 and 1 in parse.
   */
  private static String[] tagNames = ByteUtil.split("title|desc", '|');

  public static PluginMessage parse(Progress client, String who,
                                  byte[] data, int offset) {

    // session
    IcqContact entry = (IcqContact) client.getContact(who);

    // skip 4 unknown bytes
    offset += 4;

    // data = length + string
    long length = ByteUtil.getDWord(data, offset, false);
    // Caps the decoded length at the bytes actually left after the length word, so an oversized
    // declared length cannot read past the buffer; a 100-byte array with offset 10 gives maxlen
    // 86.
    int maxlen = data.length - offset - 4;
    String message = StringUtil.decode(data, offset + 4, (int) Math.min(length, maxlen));

    // status n5
    if (message.startsWith("<N>")) {
      // Runs before the null-contact check, so the notification also shows for senders with no
      // contact entry.
      Notifications.showFor(client, who, "n5");
    }

    if (entry == null) {
      return null;
    }

    if (message.startsWith("<NR>")) {

      // Narrows the message to the RES body, which extractTag unescapes, so the inner title and
      // desc tags become searchable.
      message = extractTag(message, "RES");

      String title = extractTag(message, tagNames[0]);
      String msg = extractTag(message, tagNames[1]);

      // store to entry
      entry.setAwayMessage(title, msg);

    } else if (message.startsWith("<N>")) {

      // Only an away contact with flag 156 set gets an answer; null means nothing is sent back.
      if (!entry.isAway() || !Settings.getFlag(156)) {
        // no reply
        return null;
      }

      // message index
      int queryId = Settings.getInt(92);
      // A negative index suppresses the reply.
      if (queryId < 0) {
        return null;
      }

      String title = Settings.getString(19);
      String msg = Settings.getString(20);
      // response
      String response = "<ret event='OnRemoteNotification'>" +
          "<srv><id>cAwaySrv</id><val srv_id='cAwaySrv'>" +
          "<Root><CASXtraSetAwayMessage></CASXtraSetAwayMessage>" +
          "<uin>" + client.getUin() + "</uin>" +
          "<index>" + queryId + "</index>" +
          "<title>" + ByteUtil.xmlEscape(title) + "</title>" +
          "<desc>" + ByteUtil.xmlEscape(msg) + "</desc>" +
          "</Root></val></srv></ret>";

      // The reply is escaped once more and wrapped in <NR><RES>, the same nesting the "<NR>"
      // branch unwraps.
      message = "<NR><RES>" + ByteUtil.xmlEscape(response) + "</RES></NR>";
      return new AwayNotification(entry, message);

    }

    // Handled replies and messages with neither prefix all return null.
    return null;
  }

  /**
   * Sends this message to its own contact by wrapping it in a RelaySession and then a
   * ProtocolSession for the contact's sender.
   */
  public final void enqueue() {

    // prepare
    RelaySession trans = new RelaySession(context.getAccount(), this);

    // enqueue
    ProtocolSession task = new ProtocolSession(trans);
    context.getSender().enqueue(task);
  }

  public static void sendQuery(IcqContact entry) {

    // request
    StringBuffer request = new StringBuffer();

    // notification
    request.append("<N><QUERY>");
    request.append(ByteUtil.xmlEscape("<Q><PluginID>srvMng</PluginID></Q>"));
    // server
    request.append("</QUERY><NOTIFY>");
    // xml
    request.append(ByteUtil.xmlEscape(
        "<srv><id>cAwaySrv</id><req><id>AwayStat</id><trans>1</trans><senderId>" +
        entry.getAccount().getUin() + "</senderId></req></srv>"
        ));
    // notify
    request.append("</NOTIFY></N>");

    // info
    AwayNotification query = new AwayNotification(entry, request.toString());

    // prepare
    RelaySession trans = new RelaySession(entry.getAccount(), query);
    // send
    entry.getSender().enqueue(new ProtocolSession(trans));

    // Clears the stored away text, so the contact shows empty until a "<NR>" reply arrives and
    // parse stores fresh values.
    entry.setAwayMessage("", "");
  }

  public final boolean isNotification() {
    // True for queries built by sendQuery, false for replies built in parse, whose payload starts
    // with "<NR>".
    return payload.startsWith("<N>");
  }

  public final byte[] toBytes() {
    // Writes a 4-byte length in the same byte order parse reads with getDWord, followed by the
    // encoded text.
    byte[] msgBytes = StringUtil.encodeText(payload, true);
    ByteUtil buffer = new ByteUtil();
    buffer.writeInt(msgBytes.length, false);
    buffer.write(msgBytes);
    return buffer.toByteArray();
  }

  public final String describe() {
    return "Script Plug-in: Remote Notification Arrive";
  }
}
