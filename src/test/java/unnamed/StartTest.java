package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

  @Test
  public void startsOnTheContactListAndKeepsTheSettingsTypedIntoTheForm() throws Exception {
    TestHost.start();
    assertTrue(AppController.current instanceof ContactListUi);

    AppController.showSettings();
    Form form = (Form) AppController.current;
    ((TextField) form.get(0)).setString("1001");
    ((TextField) form.get(10)).setString("");
    AppController.instance.commandAction(AppController.instance.save, form);
    assertTrue(AppController.current instanceof ContactListUi);

    Settings.set(1, null);
    Settings.load();
    assertEquals("1001", Settings.getString(1));
    assertEquals("", Settings.getString(13));
    assertEquals(120, Settings.getInt(13));
  }
}
