package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 聯絡人的對話紀錄
 */
public final class HistoryScreen extends ListView implements CommandListener {

  private final HistoryStore store;
  private final Vector lines = new Vector();
  private final Menu menu = new Menu();

  public HistoryScreen(HistoryStore store) {
    super(Lang.getString("history") + ": " + store.owner.getName());
    this.store = store;
    for (int i = 0; i < store.recordCount(); i++) {
      HistoryRecord record = store.readRecord(i);
      wrap(record.time + (record.direction == 1 ? " > " : " < ") + record.sender + ": " + record.message, lines);
    }
  }

  protected final int getRowCount() {
    return lines.size();
  }

  protected final void paintCells(Graphics g, int row, int left, int top, int right, int bottom) {
    g.drawString((String) lines.elementAt(row), left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
  }

  public final void handleCommand(int keyCode, int action, int eventType) {
    if (eventType != 3 && action == 0x100000) {
      menu.clear();
      menu.add("clear", 1);
      menu.add("purge", 2);
      menu.add("p", 0);
      menu.setListener(this);
      menu.show();
    } else if (eventType != 3 && (action == 0x100001 || action == 0x100003)) {
      onCommand(menu, 0);
    } else {
      super.handleCommand(keyCode, action, eventType);
    }
  }

  protected final void showSoftKeyHelp() {
    InputHelper.showHints("d1", null, "p");
  }

  public final void onCommand(Menu menu, int id) {
    if (id == 1) {
      store.deleteStore();
    } else if (id == 2) {
      store.purgeOthers(store.owner);
    }
    store.release();
    AppController.goBack();
  }
}
