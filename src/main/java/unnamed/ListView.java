package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 一列一列畫的清單視窗，下方有狀態列與軟鍵提示
 */
public abstract class ListView extends BaseScreen {

  protected final Font font = Font.getDefaultFont();
  protected int rowHeight = font.getHeight() + 2;
  private int selected, top;
  private String status;

  public ListView(String title) {
    setTitle(title);
  }

  protected abstract int getRowCount();

  protected abstract void paintCells(Graphics g, int row, int left, int top, int right, int bottom);

  protected int getCellWidth(int row) {
    return getViewWidth();
  }

  public final int getViewWidth() {
    return getWidth();
  }

  public final int getSelectedRow() {
    return selected;
  }

  public final void setSelectedRow(int row) {
    selected = Math.max(0, Math.min(row, getRowCount() - 1));
  }

  public final void redraw() {
    repaint();
  }

  public final void setStatusText(String text) {
    status = text;
  }

  public final void scrollBy(int rows) {
    setSelectedRow(selected + rows);
  }

  public final int getPageSize() {
    return Math.max(1, (getHeight() - 2 * (font.getHeight() + 2)) / rowHeight);
  }

  public void close() {
    AppController.goBack();
  }

  protected boolean onPointerPressed(int x) {
    return false;
  }

  protected boolean onPointerReleased(int x) {
    return false;
  }

  // eventType 1 pressed, 2 repeated, 3 released
  public void handleCommand(int keyCode, int action, int eventType) {
    if (eventType == 3) {
      return;
    }
    if (action == 0x10000B || action == 0x10000C) {
      setSelectedRow(selected + (action == 0x10000B ? -1 : 1));
      redraw();
    } else if (action == 0x100001 || action == 0x100003) {
      close();
    }
  }

  // screens that set their soft-key labels elsewhere keep them
  protected void showSoftKeyHelp() {
  }

  // splits text into lines that fit the view
  protected final void wrap(String text, Vector out) {
    int width = getViewWidth() - Theme.scrollbarWidth - 4;
    String[] paragraphs = ByteUtil.split(text, '\n');
    for (int p = 0; p < paragraphs.length; p++) {
      String s = paragraphs[p];
      do {
        int n = s.length();
        while (n > 1 && font.stringWidth(s.substring(0, n)) > width) {
          n--;
        }
        out.addElement(s.substring(0, n));
        s = s.substring(n);
      } while (s.length() > 0);
    }
  }

  protected void paint(Graphics g) {
    int w = getWidth(), h = getHeight(), bar = font.getHeight() + 2;
    g.setFont(font);
    Theme.setColor(g, (byte) 0);
    g.fillRect(0, 0, w, h);
    int page = getPageSize(), count = getRowCount();
    if (selected < top) {
      top = selected;
    } else if (selected >= top + page) {
      top = selected - page + 1;
    }
    int y = 0;
    for (int row = top; row < count && row < top + page; row++, y += rowHeight) {
      if (row == selected) {
        Theme.setColor(g, (byte) 2);
        g.fillRect(0, y, getCellWidth(row), rowHeight);
      }
      Theme.setColor(g, (byte) 1);
      paintCells(g, row, 0, y, w - Theme.scrollbarWidth, y + rowHeight);
    }
    if (count > page) {
      Theme.setColor(g, (byte) 13);
      g.fillRect(w - Theme.scrollbarWidth, top * (h - 2 * bar) / count, Theme.scrollbarWidth, page * (h - 2 * bar) / count);
    }
    Theme.setColor(g, (byte) 3);
    g.fillRect(0, h - 2 * bar, w, 2 * bar);
    Theme.setColor(g, (byte) 1);
    if (status != null) {
      g.drawString(status, 2, h - 2 * bar + 1, Graphics.TOP | Graphics.LEFT);
    }
    String[] hints = {InputHelper.left, InputHelper.middle, InputHelper.right};
    int[] anchors = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};
    for (int i = 0; i < 3; i++) {
      if (hints[i] != null) {
        g.drawString(Lang.getString(hints[i]), 2 + i * (w - 4) / 2, h - bar + 1, Graphics.TOP | anchors[i]);
      }
    }
  }

  protected void keyPressed(int keyCode) {
    handleCommand(keyCode, InputHelper.mapKey(keyCode), 1);
  }

  protected void keyRepeated(int keyCode) {
    handleCommand(keyCode, InputHelper.mapKey(keyCode), 2);
  }

  protected void keyReleased(int keyCode) {
    handleCommand(keyCode, InputHelper.mapKey(keyCode), 3);
  }

  protected void pointerPressed(int x, int y) {
    setSelectedRow(top + y / rowHeight);
    onPointerPressed(x);
    redraw();
  }

  protected void pointerReleased(int x, int y) {
    onPointerReleased(x);
  }

  protected void showNotify() {
    showSoftKeyHelp();
  }
}
