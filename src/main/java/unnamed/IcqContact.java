package unnamed;

/**
 * ICQ 聯絡人：狀態、能力、用戶端、離開訊息
 */
public final class IcqContact extends Socket {

  private static ScreenMetrics[] unreadIcon;

  private StatusInfo status = new StatusInfo(-1);
  private int xStatus = -1;
  private String statusTitle, statusMessage, awayTitle, awayText;
  private ClientInfo clientInfo;

  public IcqContact(Progress account, String uin, String name) {
    super(account, uin, name);
  }

  public final StatusInfo getStatus() {
    return status;
  }

  public final void setStatus(int status, int flags) {
    this.status = new StatusInfo(status);
  }

  public final void updateCapabilities(byte[] caps, int xStatus) {
    this.xStatus = xStatus;
  }

  public final void setStatusText(String title, String text) {
    statusTitle = title;
  }

  // a contact's answer to our away-message request
  public final void setStatusMessage(String text) {
    statusMessage = text;
    addLine(Lang.getString("away") + ": " + text);
    ContactListUi.getInstance().updateContact(this, false);
  }

  public final void setAwayMessage(String title, String text) {
    awayTitle = title;
    awayText = text;
    if (!StringUtil.isEmpty(title + text)) {
      addLine(Lang.getString("away") + ": " + title + " - " + text);
      ContactListUi.getInstance().updateContact(this, false);
    }
  }

  // as this contact sees us: our own status is away (not online, free for chat or invisible)
  public final boolean isAway() {
    int own = account.getOwnStatus();
    return own != 0 && own != 32 && own != 256 && own != 512;
  }

  public final ClientInfo getClientInfo() {
    return clientInfo;
  }

  public final void setClientInfo(ClientInfo info) {
    clientInfo = info;
  }

  public final void setOffline() {
    status = new StatusInfo(-1);
    xStatus = -1;
    statusTitle = null;
    clientInfo = null;
    setTyping(false);
  }

  public final MessageDispatcher getSender() {
    return account.dispatcher;
  }

  public final ScreenMetrics[] metrics() {
    if (unreadCount() == 0) {
      return null;
    }
    if (unreadIcon == null) {
      unreadIcon = new ScreenMetrics[] {ScreenMetrics.placeholder(10)};
    }
    return unreadIcon;
  }

  // the contact list's line
  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(unreadCount() > 0 ? "* " : "").append(getName()).append(" (").append(status).append(')');
    if (xStatus >= 0) {
      sb.append(" x").append(xStatus);
    }
    if (statusTitle != null) {
      sb.append(' ').append(statusTitle);
    }
    if (clientInfo != null && clientInfo.name != null) {
      sb.append(" [").append(clientInfo.name).append(']');
    }
    if (isTyping()) {
      sb.append(' ').append(Lang.getString("t1"));
    }
    if (!StringUtil.isEmpty(awayTitle) || !StringUtil.isEmpty(statusMessage)) {
      sb.append(" - ").append(!StringUtil.isEmpty(awayTitle) ? awayTitle + " " + awayText : statusMessage);
    }
    return sb.toString();
  }
}
