package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 給使用者的簡短通知
 */
public final class Notifications {

  public static void show(String name, String uin, String key) {
    showText(name, Lang.getString(key));
  }

  public static void showFor(Progress account, String uin, String key) {
    Socket contact = account.getContact(uin);
    show(contact == null ? uin : contact.getName(), uin, key);
  }

  public static void showText(String title, String text) {
    Alert alert = new Alert(title, title + " " + text, null, AlertType.INFO);
    alert.setTimeout(2000);
    AppController.alert(alert);
  }
}
