package unnamed;

/**
 * 授權通知：1 被加入，2 授權回覆，3 授權請求，7 未來授權
 */
public final class SystemNotice {

  public final Progress account;
  public final int type;
  public final String uin, reason;
  public final boolean granted;

  public SystemNotice(Progress account, int type, String uin, boolean granted, String reason) {
    this.account = account;
    this.type = type;
    this.uin = uin;
    this.granted = granted;
    this.reason = reason;
  }

  public final String describe() {
    String s = Lang.getString("a" + type);
    if (type == 2) {
      s += " (" + Lang.getString(granted ? "g1" : "g0") + ")";
    }
    return StringUtil.isEmpty(reason) ? s : s + ": " + reason;
  }
}
