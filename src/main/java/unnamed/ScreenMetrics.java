package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一個圖示
 */
public final class ScreenMetrics {

  private final Image image;
  public final int height;

  public ScreenMetrics(Image image) {
    this.image = image;
    height = image.getHeight();
  }

  // blank placeholder art: an outlined circle
  static ScreenMetrics placeholder(int size) {
    Image image = Image.createImage(size, size);
    image.getGraphics().drawArc(0, 0, size - 1, size - 1, 0, 360);
    return new ScreenMetrics(image);
  }

  public final void drawCentered(Graphics g, int x, int y) {
    g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
