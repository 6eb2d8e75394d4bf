package unnamed;

/**
 * 收到的文字訊息
 */
public final class TextMessage {

  public final String uin, text;
  public final Progress account;
  public final long time;
  public final boolean offline;

  public TextMessage(String uin, Progress account, long time, String text, boolean offline) {
    this.uin = uin;
    this.account = account;
    this.time = time;
    this.text = text;
    this.offline = offline;
  }
}
