package unnamed;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SendTest {

  private static final int RIGHT = 0x100009, LEFT = 0x10000A, UP = 0x10000B, DOWN = 0x10000C;

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.start();
  }

  private static GridMenu grid() {
    GridMenu grid = new GridMenu(new IconSet(10, 16), new String[10], new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"});
    grid.listener = g -> { };
    return grid;
  }

  private static String press(GridMenu grid, int keyCode) {
    grid.handleCommand(keyCode, InputHelper.mapKey(keyCode), 1);
    return grid.getSelectedValue();
  }

  @Test
  public void gridKeysWrapAndStayInsideTheItems() {
    // 8 columns on the 176-pixel screen: a b c d e f g h / i j
    GridMenu grid = grid();
    assertEquals("j", press(grid, LEFT));
    assertEquals("a", press(grid, RIGHT));
    assertEquals("b", press(grid, RIGHT));
    assertEquals("j", press(grid, DOWN));
    assertEquals("b", press(grid, UP));
    assertEquals("i", press(grid, UP));
    assertEquals("j", press(grid, RIGHT));
    assertEquals("b", press(grid, '1'));
    assertEquals("j", press(grid, '7'));
    assertEquals("b", press(grid, '3'));
    assertEquals("j", press(grid, '9'));
    assertEquals("a", press(grid, RIGHT));
    for (int i = 0; i < 5; i++) {
      press(grid, RIGHT);
    }
    assertEquals("f", press(grid, '7'));
  }

  @Test
  public void writtenTextWithSmileysReachesThePeersMessageHandler() throws Exception {
    TestHost.server();
    TestHost.signIn();
    TestHost.Peer b = new TestHost.Peer("1002", new byte[0]);
    IcqContact contact = TestHost.contact("1002");
    TestHost.await(() -> contact.getStatus().code == 0);
    contact.onCommand(null, 1);
    TextBox box = (TextBox) AppController.current;
    box.setString("hello ");
    for (int pick = 0; pick < 2; pick++) {
      contact.commandAction(contact.smiley, box);
      GridMenu grid = (GridMenu) AppController.current;
      press(grid, pick == 0 ? LEFT : RIGHT);
      press(grid, -5);
      assertEquals(box, AppController.current);
    }
    contact.commandAction(contact.smiley, box);
    press((GridMenu) AppController.current, -7);
    contact.commandAction(contact.send, box);

    Progress peer = new Progress();
    new MessageHandler(peer, null).handleMessage(b.receive(4, 7, 2000));
    assertTrue(String.join("\n", peer.getContact("1001").lines).endsWith("hello >:(:-("));
    assertTrue(TestHost.chat("1002").endsWith("hello >:(:-("));
    assertEquals(1, contact.history.readRecord(contact.history.recordCount() - 1).direction);

    contact.onCommand(null, 1);
    contact.commandAction(contact.send, AppController.current);
    assertNull(b.receive(4, 7, 500));
  }
}
