package unnamed;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HistoryTest {

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.start();
  }

  private static Socket contact(String uin) {
    Socket c = AppController.account.createContact(uin, uin);
    AppController.account.addContact(c);
    return c;
  }

  @Test
  public void historyIsKeptPerContactUntilCleared() throws Exception {
    Socket b = contact("2002"), c = contact("2003");
    b.addMessage("2002", 100, "one", true);
    b.addMessage("2001", 200, "two", false);
    b.addMessage("2002", 300, "three", true);
    c.addMessage("2003", 400, "other", true);
    assertEquals(3, b.history.recordCount());
    HistoryRecord second = b.history.readRecord(1);
    assertEquals(1, second.direction);
    assertEquals("two", second.message);
    assertEquals("2001", second.sender);
    assertEquals(ByteUtil.formatTime(200, false), second.time);

    b.history.deleteStore();
    assertEquals(0, HistoryStore.forOwner(b).recordCount());
    assertEquals(1, HistoryStore.forOwner(c).recordCount());

    b.addMessage("2002", 500, "again", true);
    c.history.purgeOthers(c);
    assertEquals(0, HistoryStore.forOwner(b).recordCount());
    assertEquals(1, HistoryStore.forOwner(c).recordCount());
    assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("hist2003"));
  }

  @Test
  public void openChatsMenuSwitchesAndClosesChats() throws Exception {
    Socket b = contact("3002"), c = contact("3003");
    b.show();
    c.addMessage("3003", 100, "unread", true);
    ScreenStack.showMenu();
    Menu menu = (Menu) AppController.current;
    assertEquals(ScreenStack.entries.indexOf(c), menu.getSelectedRow());

    Socket d = contact("3004");
    d.addMessage("3004", 100, "while the menu is up", true);
    assertEquals(ScreenStack.entries.size(), menu.getRowCount());

    menu.handleCommand(-5, InputHelper.mapKey(-5), 1);
    assertSame(c, AppController.currentScreen());
    assertEquals(0, c.unreadCount());

    ScreenStack.focusNeighbor(c, true);
    assertSame(d, AppController.currentScreen());

    ScreenStack.dispatchCommand(b, 2);
    assertEquals(1, ScreenStack.entries.size());
    assertSame(b, ScreenStack.entries.elementAt(0));
    assertFalse(AppController.current instanceof Socket && AppController.current != b);
    ScreenStack.dispatchCommand(b, 3);
    assertEquals(0, ScreenStack.entries.size());
    assertTrue(AppController.current instanceof ContactListUi);
  }
}
