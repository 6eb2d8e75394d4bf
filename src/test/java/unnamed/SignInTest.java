package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SignInTest {

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.start();
    TestHost.server();
  }

  @Test
  public void signsInSeesPresenceBothWaysAndSendsKeepAlives() throws Exception {
    Settings.set(13, "1");
    TestHost.signIn();
    assertEquals(-1, TestHost.contact("1002").getStatus().code);

    TestHost.Peer b = new TestHost.Peer("1002", new byte[0]);
    TestHost.await(() -> TestHost.contact("1002").getStatus().code == 0);
    b.close();
    TestHost.await(() -> TestHost.contact("1002").getStatus().code == -1);
    assertTrue(TestHost.alert().endsWith("1002 went offline"));
    TestHost.await(() -> TestHost.serverLog.indexOf("keep-alive 1001") >= 0);

    AppController.account.disconnect();
    assertFalse(AppController.account.isLoggedIn());
  }

  @Test
  public void aWrongPasswordShowsTheErrorAndNoContactList() throws Exception {
    AppController.account.contacts.removeAllElements();
    Settings.set(2, "wrong");
    AppController.account.connect();
    TestHost.await(() -> TestHost.alert().startsWith("Error #111.5"));
    assertFalse(AppController.account.isLoggedIn());
    assertEquals(0, AppController.account.contacts.size());
    Settings.set(2, "p1001");
  }

  @Test
  public void anEmptyPasswordIsRefusedBeforeAnyConnection() {
    try {
      new LoginTask("1001", "", "");
      fail();
    } catch (ProtocolException ex) {
      assertEquals(116, ex.code);
    }
  }
}
