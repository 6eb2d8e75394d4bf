package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 選單：選定一項時先關閉自己再通知 listener
 */
public final class Menu extends ListView {

  private final Vector texts = new Vector(), icons = new Vector(), ids = new Vector();
  private CommandListener listener;

  public Menu() {
    super(null);
  }

  public final void clear() {
    texts.removeAllElements();
    icons.removeAllElements();
    ids.removeAllElements();
    setSelectedRow(0);
  }

  public final void add(String langKey, int id) {
    addItem(Lang.getString(langKey), null, id);
  }

  public final void addItem(String text, ScreenMetrics icon, int id) {
    texts.addElement(text);
    icons.addElement(icon);
    ids.addElement(new Integer(id));
  }

  public final void setItem(int index, String text, ScreenMetrics icon) {
    texts.setElementAt(text, index);
    icons.setElementAt(icon, index);
  }

  public final void refresh() {
    redraw();
  }

  public final void setSelectedIndex(int index) {
    setSelectedRow(index);
  }

  public final void setListener(CommandListener listener) {
    this.listener = listener;
  }

  public final void show() {
    AppController.showMenu(this);
  }

  public final void trigger(int id) {
    listener.onCommand(this, id);
  }

  protected final int getRowCount() {
    return texts.size();
  }

  protected final void paintCells(Graphics g, int row, int left, int top, int right, int bottom) {
    ScreenMetrics icon = (ScreenMetrics) icons.elementAt(row);
    if (icon != null) {
      icon.drawCentered(g, left + 8, (top + bottom) / 2);
    }
    g.drawString((String) texts.elementAt(row), left + 18, top + 1, Graphics.TOP | Graphics.LEFT);
  }

  public final void handleCommand(int keyCode, int action, int eventType) {
    if (eventType != 3 && (action == 0x100000 || action == 0x10000D) && getRowCount() > 0) {
      AppController.goBack();
      trigger(((Integer) ids.elementAt(getSelectedRow())).intValue());
    } else {
      super.handleCommand(keyCode, action, eventType);
    }
  }

  protected final void showSoftKeyHelp() {
    InputHelper.showHints("f2", null, "s");
  }
}
