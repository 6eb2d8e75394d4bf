package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 有圖示的項目清單
 */
public abstract class FormBase extends ListView {

  protected final FormBase list = this;
  private Vector items = new Vector();
  private ScreenMetrics[] metrics;
  private int spacing;
  private boolean cyclic = true, updating;

  public FormBase() {
    super(null);
  }

  public final void setItems(Vector items) {
    this.items = items;
  }

  public final void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public final void setMetrics(ScreenMetrics[] metrics) {
    this.metrics = metrics;
  }

  public final void setCyclic(boolean cyclic) {
    this.cyclic = cyclic;
  }

  public final void beginUpdate() {
    updating = true;
  }

  public final void endUpdate() {
    updating = false;
    redraw();
  }

  public final void clearItems() {
    items = new Vector();
  }

  public final void resetScroll() {
    setSelectedRow(0);
  }

  public final void layoutItems() {
    int icon = metrics == null || metrics[0] == null ? 0 : metrics[0].height;
    rowHeight = Math.max(font.getHeight(), icon) + 2 + spacing / 4;
  }

  public final void updateScroll() {
    setSelectedRow(getSelectedRow());
  }

  public final void selectFirst() {
    setSelectedRow(0);
  }

  public final Object getSelected() {
    return items.isEmpty() ? null : items.elementAt(getSelectedRow());
  }

  protected abstract void onSelect();

  protected void onShow() {
  }

  protected void onStart() {
  }

  public void show() {
    onStart();
    super.show();
  }

  protected final void showNotify() {
    super.showNotify();
    if (!updating) {
      onShow();
    }
  }

  protected final int getRowCount() {
    return items.size();
  }

  protected final void paintCells(Graphics g, int row, int left, int top, int right, int bottom) {
    int x = left + 2;
    if (metrics != null && metrics[0] != null) {
      metrics[0].drawCentered(g, x + 6, (top + bottom) / 2);
      x += 14;
    }
    g.drawString(items.elementAt(row).toString(), x, top + 1, Graphics.TOP | Graphics.LEFT);
  }

  protected final void paint(Graphics g) {
    if (!updating) {
      super.paint(g);
    }
  }

  public final void handleCommand(int keyCode, int action, int eventType) {
    onKeyPressed(action, eventType == 2 ? 1 : 0, eventType);
  }

  // state 1 pressed, 2 repeated, 3 released
  public void onKeyPressed(int key, int repeats, int state) {
    if (state == 3) {
      return;
    }
    int count = getRowCount(), row = getSelectedRow();
    if (key == 0x10000B || key == 0x10000C) {
      row += key == 0x10000B ? -1 : 1;
      if (cyclic && count > 0) {
        row = (row + count) % count;
      }
      setSelectedRow(row);
      onShow();
      redraw();
    } else if (key == 0x10000D) {
      onSelect();
    } else if (key == 0x100001 || key == 0x100003) {
      close();
    }
  }
}
