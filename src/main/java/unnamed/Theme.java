package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 顏色
 */
public final class Theme {

  public static int scrollbarWidth = 4;

  // 0 background, 1 text, 2 selection, 3 bars, 13 border
  private static final int[] COLORS = {0xFFFFFF, 0x000000, 0x6090E0, 0xD0D8E8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x203060};

  public static int getColor(byte index) {
    return COLORS[index];
  }

  public static void setColor(Graphics g, byte index) {
    g.setColor(COLORS[index]);
  }

  public static int shade(int color, int delta) {
    int ret = 0;
    for (int shift = 0; shift < 24; shift += 8) {
      ret |= Math.max(0, Math.min(255, ((color >> shift) & 0xff) + delta)) << shift;
    }
    return ret;
  }

  public static void fillGradient(Graphics g, int c1, int c2, int x, int y, int w, int h) {
    for (int i = 0; i < h; i++) {
      int color = 0;
      for (int shift = 0; shift < 24; shift += 8) {
        int a = (c1 >> shift) & 0xff, b = (c2 >> shift) & 0xff;
        color |= (a + (b - a) * i / Math.max(h - 1, 1)) << shift;
      }
      g.setColor(color);
      g.drawLine(x, y + i, x + w - 1, y + i);
    }
  }
}
