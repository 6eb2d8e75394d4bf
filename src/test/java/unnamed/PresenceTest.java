package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PresenceTest {

  private static TestHost.Peer b;

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.startSignedIn();
    // away, status text "hi there" with x-status 5, and a client's capability
    byte[] status = TestHost.tlv(6, new byte[] {0, 0, 0, 1});
    byte[] text = TestHost.concat(new byte[] {0, 2, 4, 10, 0, 8}, "hi there".getBytes(), new byte[] {0, 14, 0, 8}, "icqmood5".getBytes());
    b = new TestHost.Peer("1002", TestHost.concat(status, TestHost.tlv(0x1d, text), TestHost.tlv(0x0d, "Jimm 0.6.0  ....".getBytes())));
    TestHost.await(() -> TestHost.contact("1002").getStatus().code == 1);
  }

  @Test
  public void presenceShowsStatusTextXStatusAndClient() {
    assertEquals("1002 (away) x5 hi there [Jimm]", TestHost.contact("1002").toString());
  }

  private static byte[] typing(int code) {
    return TestHost.concat(TestHost.message("1001", 1, new byte[0]), new byte[] {0, (byte) code});
  }

  @Test
  public void typingIsShownAndStopsAndAnUnknownTyperIsAddedUnlessIgnored() throws Exception {
    b.send(4, 0x14, typing(2));
    TestHost.await(() -> TestHost.contact("1002").isTyping());
    b.send(4, 0x14, typing(0));
    TestHost.await(() -> !TestHost.contact("1002").isTyping());

    AppController.account.contacts.removeElement(TestHost.contact("1003"));
    TestHost.Peer c = new TestHost.Peer("1003", new byte[0]);
    Settings.set(158, "1");
    c.send(4, 0x14, typing(2));
    Thread.sleep(300);
    assertNull(TestHost.contact("1003"));
    Settings.set(158, "0");
    c.send(4, 0x14, typing(2));
    TestHost.await(() -> TestHost.contact("1003") != null && TestHost.contact("1003").isTyping());
    c.close();
  }

  @Test
  public void authorizationNoticesAreShownWithTheirReason() throws Exception {
    byte[] to = {4, '1', '0', '0', '1'};
    b.send(0x13, 0x18, TestHost.concat(to, new byte[] {0, 2}, "hi".getBytes(), new byte[2]));
    TestHost.await(() -> TestHost.alert().endsWith("1002 asks for authorization: hi"));
    b.send(0x13, 0x1a, TestHost.concat(to, new byte[] {0, 0, 2}, "no".getBytes()));
    TestHost.await(() -> TestHost.alert().endsWith("answered your authorization request (refused): no"));
    b.send(0x13, 0x14, TestHost.concat(to, new byte[] {0, 0}));
    TestHost.await(() -> TestHost.alert().endsWith("1002 granted you future authorization"));
    b.send(0x13, 0x1c, to);
    TestHost.await(() -> TestHost.alert().endsWith("1002 added you to the contact list"));
  }

  @Test
  public void awayRequestsAreAnsweredWhileAwayAndAnswersAreKept() throws Exception {
    Settings.set(4, "1");
    Settings.set(7, "back at %TIME%");
    b.send(4, 6, TestHost.channel2("1001", 1001, new byte[0], new byte[0]));
    SnacPacket answer = b.receive(4, 11, 2000);
    assertTrue(new String(answer.getData()).contains("back at " + AppController.account.loginTime + "\0"));
    TestHost.await(() -> TestHost.alert().endsWith("1002 reads your away message"));

    Settings.set(4, "0");
    b.send(4, 6, TestHost.channel2("1001", 1001, new byte[0], new byte[0]));
    assertNull(b.receive(4, 11, 500));

    byte[] ext = TestHost.concat(new byte[45], new byte[] {(byte) 0xE9, 3, 0, 0, 0, 0, 12, 0}, "gone fishing".getBytes());
    b.send(4, 11, TestHost.message("1001", 2, TestHost.concat(new byte[] {0, 3}, ext)));
    TestHost.await(() -> TestHost.chat("1002").endsWith("Away message: gone fishing"));
  }
}
