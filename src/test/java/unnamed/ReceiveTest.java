package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ReceiveTest {

  private static TestHost.Peer b;

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.startSignedIn();
    b = new TestHost.Peer("1002", new byte[0]);
  }

  private static byte[] channel1(String text, int charset) throws Exception {
    byte[] bytes = text.getBytes(charset == 2 ? "UTF-16BE" : "UTF-8");
    return TestHost.message("1001", 1, TestHost.tlv(2, TestHost.concat(TestHost.tlv(0x501, new byte[] {1}),
        TestHost.tlv(0x101, TestHost.concat(new byte[] {0, (byte) charset, 0, 0}, bytes)))));
  }

  private static String lastHistory(String uin) {
    HistoryStore h = TestHost.contact(uin).history;
    return h.readRecord(h.recordCount() - 1).message;
  }

  @Test
  public void channel1TextIsDecodedIntoTheChatAndHistory() throws Exception {
    b.send(4, 6, channel1("Привет", 2));
    TestHost.await(() -> TestHost.chat("1002").endsWith("Привет"));
    assertEquals("Привет", lastHistory("1002"));
    b.send(4, 6, channel1("", 0));
    b.send(4, 6, channel1("plain", 0));
    TestHost.await(() -> TestHost.chat("1002").endsWith("plain"));
    assertTrue(TestHost.contact("1002").unreadCount() >= 2);
  }

  @Test
  public void channel2UrlIsShownAndAcknowledged() throws Exception {
    byte[] text = TestHost.concat("a page".getBytes(), new byte[] {(byte) 254}, "http://x.org".getBytes());
    b.send(4, 6, TestHost.channel2("1001", 4, text, new byte[0]));
    TestHost.await(() -> TestHost.chat("1002").endsWith("URL: http://x.org\na page"));
    SnacPacket ack = b.receive(4, 11, 2000);
    assertNotNull(ack);
    assertEquals("1001", StringUtil.decode(ack.getData(), 11, 4));

    byte[] name = "Send Web Page Address (URL)".getBytes(), page = "site\u00FEhttp://z.org".getBytes("ISO-8859-1");
    b.send(4, 6, TestHost.channel2("1001", 26, new byte[0], TestHost.concat(new byte[20], new byte[] {(byte) name.length, 0, 0, 0},
        name, new byte[15], new byte[] {(byte) page.length, 0, 0, 0}, page, new byte[4])));
    TestHost.await(() -> TestHost.chat("1002").endsWith("URL: http://z.org\nsite"));
    ack = b.receive(4, 11, 2000);
    assertEquals(26, ByteUtil.getWord(ack.getData(), 4 + 58, false));
  }

  @Test
  public void channel4TextAndUrlFromAnUnknownSenderCreateTheContact() throws Exception {
    AppController.account.contacts.removeElement(TestHost.contact("1003"));
    TestHost.Peer c = new TestHost.Peer("1003", new byte[0]);
    byte[] body = TestHost.concat(new byte[] {(byte) 0xEB, 3, 0, 0, 1, 0, 5, 0}, "hello".getBytes());
    c.send(4, 6, TestHost.message("1001", 4, TestHost.tlv(5, body)));
    TestHost.await(() -> TestHost.contact("1003") != null && TestHost.chat("1003").endsWith("hello"));
    assertEquals("hello", lastHistory("1003"));
    byte[] url = TestHost.concat("page".getBytes(), new byte[] {(byte) 254}, "http://y.org".getBytes());
    c.send(4, 6, TestHost.message("1001", 4, TestHost.tlv(5, TestHost.concat(new byte[] {(byte) 0xEB, 3, 0, 0, 4, 0, 17, 0}, url))));
    TestHost.await(() -> TestHost.chat("1003").endsWith("URL: http://y.org\npage"));
    c.close();
  }

  @Test
  public void offlineMessagesAreFetchedOnceAtSignIn() throws Exception {
    AppController.account.disconnect();
    Thread.sleep(300);
    b.send(4, 6, channel1("first", 0));
    b.send(4, 6, channel1("second", 0));
    Thread.sleep(300);
    Settings.set(139, "1");
    TestHost.signIn();
    TestHost.await(() -> TestHost.chat("1002").contains("first") && TestHost.chat("1002").endsWith("second"));
    Thread.sleep(300);
    int lines = TestHost.contact("1002").lines.size();
    AppController.account.disconnect();
    TestHost.signIn();
    Thread.sleep(500);
    assertEquals(lines, TestHost.contact("1002").lines.size());
    assertEquals("second", lastHistory("1002"));
  }
}
