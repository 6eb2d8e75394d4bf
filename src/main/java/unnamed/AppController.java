package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet：載入設定，顯示聯絡人清單；視窗堆疊
 */
public final class AppController extends MIDlet implements javax.microedition.lcdui.CommandListener {

  static AppController instance;
  static Display display;
  static Displayable current;
  static Alert alert;
  private static final Vector stack = new Vector();
  public static Progress account;

  private Form form;
  final Command save = new Command(Lang.getString("save"), Command.OK, 1),
      back = new Command(Lang.getString("p"), Command.BACK, 2);

  protected void startApp() {
    if (display == null) {
      instance = this;
      display = Display.getDisplay(this);
      Settings.load();
      account = new Progress();
      show(null, ContactListUi.getInstance());
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    account.disconnect();
  }

  static void exit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  private static void setCurrent(Displayable d) {
    current = d;
    if (display != null) {
      display.setCurrent(d);
    }
  }

  private static Displayable top() {
    return (Displayable) stack.lastElement();
  }

  public static void show(String key, Displayable screen) {
    if (key != null) {
      screen.setTitle(Lang.getString(key));
    }
    stack.removeElement(screen);
    stack.addElement(screen);
    setCurrent(screen);
  }

  // over the screen on top, without joining the stack
  static void showMenu(Displayable menu) {
    setCurrent(menu);
  }

  public static void goBack() {
    if (current == top() && stack.size() > 1) {
      stack.removeElementAt(stack.size() - 1);
    }
    setCurrent(top());
  }

  static void remove(Displayable screen) {
    stack.removeElement(screen);
    if (current == screen) {
      setCurrent(top());
    }
  }

  public static Socket currentScreen() {
    return stack.isEmpty() || !(top() instanceof Socket) ? null : (Socket) top();
  }

  static void alert(Alert a) {
    alert = a;
    if (display != null && current != null) {
      display.setCurrent(a, current);
    }
  }

  static void showSettings() {
    Form form = instance.form = new Form(Lang.getString("settings"));
    for (int i = 0; i < Settings.ITEMS.length; i += 3) {
      form.append(new TextField(Settings.ITEMS[i + 1], Settings.getString(Integer.parseInt(Settings.ITEMS[i])), 200,
          Settings.ITEMS[i + 1].endsWith("assword") ? TextField.PASSWORD : TextField.ANY));
    }
    form.addCommand(instance.save);
    form.addCommand(instance.back);
    form.setCommandListener(instance);
    show(null, form);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == save) {
      for (int i = 0; i < form.size(); i++) {
        Settings.set(Integer.parseInt(Settings.ITEMS[i * 3]), ((TextField) form.get(i)).getString());
      }
      Settings.save();
    }
    goBack();
  }
}
