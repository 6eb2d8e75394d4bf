package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 聯絡人與其對話視窗
 */
public abstract class Socket extends ListView implements CommandListener, GridListener, javax.microedition.lcdui.CommandListener {

  private static final String[] SMILEY_NAMES = {"smile", "sad", "wink", "laugh", "tongue", "surprise", "kiss", "cry", "cool", "angry"};
  private static final String[] SMILEY_CODES = {":-)", ":-(", ";-)", ":-D", ":-P", ":-O", ":-*", ":'(", "8-)", ">:("};
  private static IconSet smileys;

  protected final Progress account;
  private final String uin;
  private final String name;
  final HistoryStore history = HistoryStore.forOwner(this);
  final Vector lines = new Vector();
  private final Menu menu = new Menu();
  private int unread;
  private boolean typing;
  private TextBox box;
  final Command send = new Command(Lang.getString("send"), Command.OK, 1),
      smiley = new Command(Lang.getString("smiley"), Command.SCREEN, 2),
      cancel = new Command(Lang.getString("s"), Command.BACK, 3);

  protected Socket(Progress account, String uin, String name) {
    super(name);
    this.account = account;
    this.uin = uin;
    this.name = name;
  }

  public final String getId() {
    return uin;
  }

  public final String getUin() {
    return uin;
  }

  public final String getName() {
    return name;
  }

  public final String getTitle() {
    return unread > 0 ? name + " (" + unread + ")" : name;
  }

  public abstract StatusInfo getStatus();

  public final int unreadCount() {
    return unread;
  }

  public final Progress getAccount() {
    return account;
  }

  public final boolean isTyping() {
    return typing;
  }

  public final void setTyping(boolean typing) {
    this.typing = typing;
    setStatusText(typing ? Lang.getString("t1") : null);
    redraw();
  }

  public void show() {
    unread = 0;
    ScreenStack.addEntry(this);
    super.show();
    ContactListUi.getInstance().redraw();
  }

  public final void closeScreen() {
    ScreenStack.removeEntry(this);
    AppController.remove(this);
  }

  final void addLine(String text) {
    wrap(text, lines);
    setSelectedRow(lines.size() - 1);
    redraw();
  }

  // into the chat and the history; direction 0 received, 1 sent
  final void addMessage(String from, long time, String text, boolean incoming) {
    addLine(ByteUtil.formatTime(time, false) + " " + (incoming ? name : Lang.getString("me")) + ":");
    addLine(text);
    history.appendRecord(from, (byte) (incoming ? 0 : 1), text, time);
    if (incoming && AppController.currentScreen() != this) {
      unread++;
    }
    ScreenStack.addEntry(this);
    ScreenStack.refreshMenu();
    ContactListUi.getInstance().updateContact(this, false);
  }

  protected final int getRowCount() {
    return lines.size();
  }

  protected final void paintCells(Graphics g, int row, int left, int top, int right, int bottom) {
    g.drawString((String) lines.elementAt(row), left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
  }

  public void handleCommand(int keyCode, int action, int eventType) {
    if (eventType == 3) {
      return;
    }
    switch (action) {
      case 0x100000:
        menu.clear();
        menu.add("write", 1);
        menu.add("history", 2);
        menu.add("away", 3);
        menu.add("chats", 4);
        menu.add("close", 5);
        menu.add("others", 6);
        menu.add("all", 7);
        menu.setListener(this);
        menu.show();
        return;
      case 0x100009:
      case 0x10000A:
        ScreenStack.focusNeighbor(this, action == 0x100009);
        return;
      case 0x10000D:
        write();
        return;
      default:
        super.handleCommand(keyCode, action, eventType);
    }
  }

  protected void showSoftKeyHelp() {
    InputHelper.showHints("d1", "write", "p");
  }

  public final void onCommand(Menu menu, int id) {
    switch (id) {
      case 1:
        write();
        break;
      case 2:
        history.loadHistory();
        break;
      case 3:
        AwayNotification.sendQuery((IcqContact) this);
        break;
      case 4:
        ScreenStack.showMenu();
        break;
      default:
        ScreenStack.dispatchCommand(this, id - 4);
    }
  }

  private void write() {
    box = new TextBox(name, "", 1000, TextField.ANY);
    box.addCommand(send);
    box.addCommand(smiley);
    box.addCommand(cancel);
    box.setCommandListener(this);
    AppController.show("write", box);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == smiley) {
      if (smileys == null) {
        smileys = new IconSet(SMILEY_NAMES.length, 16);
      }
      GridMenu grid = new GridMenu(smileys, SMILEY_NAMES, SMILEY_CODES);
      grid.listener = this;
      grid.show();
      return;
    }
    AppController.goBack();
    if (c == send) {
      sendText(box.getString());
    }
  }

  public final void onItemChosen(GridMenu grid) {
    box.insert(grid.getSelectedValue(), box.getCaretPosition());
  }

  // channel 1 message, text in UCS-2BE
  final void sendText(String text) {
    if (StringUtil.isEmpty(text)) {
      return;
    }
    byte[] to = StringUtil.toBytes(uin);
    int n = 2 * text.length();
    ByteUtil b = new ByteUtil();
    b.writeInt(ByteUtil.nextRandom(), true);
    b.writeInt(ByteUtil.nextRandom(), true);
    b.write(new byte[] {0, 1, (byte) to.length});
    b.write(to);
    // TLV 2: features TLV 0x501, text TLV 0x101 (charset 2, subset 0)
    b.write(new byte[] {0, 2, (byte) ((13 + n) >> 8), (byte) (13 + n), 5, 1, 0, 1, 1,
        1, 1, (byte) ((4 + n) >> 8), (byte) (4 + n), 0, 2, 0, 0});
    for (int i = 0; i < text.length(); i++) {
      b.write(new byte[] {(byte) (text.charAt(i) >> 8), (byte) text.charAt(i)});
    }
    ((IcqContact) this).getSender().enqueue(new ProtocolSession(new SnacPacket(4, 6, 0L, b.toByteArray())));
    addMessage(account.getUin(), ByteUtil.currentTime(), text, false);
  }
}
