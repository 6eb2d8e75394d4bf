package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PluginTest {

  private static File root;

  @BeforeClass
  public static void setUp() throws Exception {
    File home = Files.createTempDirectory("home").toFile();
    System.setProperty("user.home", home.getPath());
    // MicroEmulator sets this for MIDlets that it loads; the tests load the MIDlet themselves
    System.setProperty("microedition.io.file.FileConnection.version", "1.0");
    root = new File(home, ".microemulator/filesystem/c");
    new File(root, "docs/sub").mkdirs();
    new File(root, "empty").mkdirs();
    try (FileWriter w = new FileWriter(new File(root, "docs/a.txt"))) {
      w.write("hello");
    }
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
        "--impl", "org.microemu.cldc.file.FileSystem", "unnamed.AppController"});
    TestHost.await(() -> AppController.account != null);
  }

  @Test
  public void awayQueryIsAnsweredWithTheAwayTitleAndText() throws Exception {
    TestHost.server();
    TestHost.signIn();
    // the account asks itself, so that both sides run through this program
    Socket self = AppController.account.createContact("1001", "1001");
    AppController.account.addContact(self);
    Settings.set(4, "1");
    Settings.set(19, "Out");
    Settings.set(20, "x<y");
    AwayNotification.sendQuery((IcqContact) self);
    TestHost.await(() -> TestHost.chat("1001").endsWith("Away message: Out - x<y"));

    Settings.set(156, "0");
    int lines = ((IcqContact) self).lines.size();
    AwayNotification.sendQuery((IcqContact) self);
    TestHost.await(() -> TestHost.alert().endsWith("1001 asks for your away message"));
    Thread.sleep(500);
    assertEquals(lines, ((IcqContact) self).lines.size());
  }

  private static void open(FormBase browser, String name) {
    for (int i = 0; i < browser.getRowCount() && !((FileItem) browser.getSelected()).getName().equals(name); i++) {
      browser.handleCommand(0, 0x10000C, 1);
    }
    browser.handleCommand(0, 0x10000D, 1);
  }

  @Test
  public void theFileDialogsBrowserEntersFoldersGoesBackAndChoosesAFile() throws Exception {
    FileDialog dialog = new FileDialog(null);
    AppController.show("B3", dialog);
    dialog.commandAction(dialog.browse, dialog);
    FormBase browser = (FormBase) AppController.current;
    open(browser, "c/");
    open(browser, "empty/");
    assertEquals(1, browser.getRowCount());
    open(browser, "..");
    open(browser, "docs/");
    assertEquals(3, browser.getRowCount());
    open(browser, "sub/");
    open(browser, "..");
    while (!"a.txt".equals(((FileItem) browser.getSelected()).getName())) {
      browser.handleCommand(0, 0x10000C, 1);
    }
    assertEquals("a.txt, 5 B", browser.getTitle());
    browser.handleCommand(0, 0x10000D, 1);
    assertSame(dialog, AppController.current);
    assertEquals("/c/docs/a.txt", dialog.pathItem.getText());
  }
}
