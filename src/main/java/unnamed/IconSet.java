package unnamed;

/**
 * 表情圖示
 */
public final class IconSet {

  public final int iconWidth;
  private final ScreenMetrics[] icons;

  public IconSet(int count, int width) {
    iconWidth = width;
    icons = new ScreenMetrics[count];
    for (int i = 0; i < count; i++) {
      icons[i] = ScreenMetrics.placeholder(width);
    }
  }

  public final int size() {
    return icons.length;
  }

  public final ScreenMetrics get(int i) {
    return icons[i];
  }
}
