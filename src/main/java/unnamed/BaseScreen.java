package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 畫布視窗
 */
public abstract class BaseScreen extends Canvas {

  public void show() {
    AppController.show(null, this);
  }
}
