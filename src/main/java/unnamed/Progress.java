package unnamed;

import java.util.Vector;

/**
 * ICQ 帳號與其連線
 */
public final class Progress {

  public final Vector contacts = new Vector();
  public MessageDispatcher dispatcher;
  public String loginTime = "";
  private boolean loggedIn;

  public String getUin() {
    return Settings.getString(1);
  }

  public String getPassword() {
    return Settings.getString(2);
  }

  public Socket getContact(String uin) {
    for (int i = 0; i < contacts.size(); i++) {
      Socket contact = (Socket) contacts.elementAt(i);
      if (contact.getUin().equals(uin)) {
        return contact;
      }
    }
    return null;
  }

  public Socket createContact(String uin, String name) {
    return new IcqContact(this, uin, name);
  }

  public void addContact(Socket contact) {
    contacts.addElement(contact);
    ContactListUi.getInstance().updateContact(contact, false);
  }

  public int getOwnStatus() {
    return Settings.getInt(4);
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  final void signedIn() {
    loggedIn = true;
    loginTime = ByteUtil.formatTime(ByteUtil.currentTime(), false);
    ContactListUi.getInstance().redraw();
  }

  public void connect() {
    disconnect();
    dispatcher = new MessageDispatcher(this);
  }

  public void disconnect() {
    MessageDispatcher old = dispatcher;
    dispatcher = null;
    if (old != null) {
      // stopped first, so that the server's close that follows is not reported
      Transport source = old.source;
      old.stop();
      try {
        source.send(new TaggedRecord());
      } catch (Exception ex) {}
    }
    loggedIn = false;
    for (int i = 0; i < contacts.size(); i++) {
      ((IcqContact) contacts.elementAt(i)).setOffline();
    }
    ContactListUi.getInstance().redraw();
  }

  public void processEvent(SystemNotice notice) {
    Socket contact = getContact(notice.uin);
    Notifications.showText(contact == null ? notice.uin : contact.getName(), notice.describe());
  }

  public void addMessage(TextMessage message) {
    Socket contact = getContact(message.uin);
    if (contact == null) {
      addContact(contact = createContact(message.uin, message.uin));
    }
    contact.addMessage(message.uin, message.time, message.text, true);
    Notifications.show(contact.getName(), message.uin, "m1");
  }

  public void onError(ProtocolException ex) {
    ProtocolException.report(ex);
    disconnect();
  }
}
