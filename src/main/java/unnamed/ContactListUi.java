package unnamed;

/**
 * 主畫面：聯絡人與其狀態
 */
public final class ContactListUi extends FormBase implements CommandListener {

  private static ContactListUi instance;
  private final Menu menu = new Menu();

  private ContactListUi() {
    setTitle("ICQ");
  }

  public static ContactListUi getInstance() {
    if (instance == null) {
      instance = new ContactListUi();
      instance.setItems(AppController.account.contacts);
    }
    return instance;
  }

  public final void updateContact(Socket contact, boolean select) {
    if (select) {
      setSelectedRow(AppController.account.contacts.indexOf(contact));
    }
    redraw();
  }

  public final void typingChanged(Socket contact, boolean typing) {
    redraw();
  }

  protected final void onSelect() {
    Socket contact = (Socket) getSelected();
    if (contact != null) {
      contact.show();
    }
  }

  public final void onKeyPressed(int key, int repeats, int state) {
    if (state == 1 && key == 0x100000) {
      menu.clear();
      menu.add(AppController.account.isLoggedIn() ? "disconnect" : "connect", 1);
      menu.add("chats", 2);
      menu.add("settings", 3);
      menu.add("exit", 4);
      menu.setListener(this);
      menu.show();
    } else if (key != 0x100001 && key != 0x100003) {
      super.onKeyPressed(key, repeats, state);
    }
  }

  protected final void showSoftKeyHelp() {
    InputHelper.showHints("d1", "C1", null);
  }

  public final void onCommand(Menu menu, int id) {
    switch (id) {
      case 1:
        if (AppController.account.isLoggedIn()) {
          AppController.account.disconnect();
        } else {
          AppController.account.connect();
        }
        break;
      case 2:
        ScreenStack.showMenu();
        break;
      case 3:
        AppController.showSettings();
        break;
      default:
        AppController.exit();
    }
  }
}
