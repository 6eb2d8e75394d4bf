package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 按鍵對應與軟鍵提示
 */
public final class InputHelper {

  static String left, middle, right;

  private static Canvas canvas;

  public static int mapKey(int keyCode) {
    switch (keyCode) {
      case -6:
        return 0x100000;
      case -7:
        return 0x100001;
      case -8:
      case -11:
        return 0x100003;
      default:
        break;
    }
    if (canvas == null) {
      canvas = new Canvas() {
        protected void paint(Graphics g) {
        }
      };
    }
    int action;
    try {
      action = canvas.getGameAction(keyCode);
    } catch (Exception ex) {
      return keyCode;
    }
    switch (action) {
      case Canvas.RIGHT:
        return 0x100009;
      case Canvas.LEFT:
        return 0x10000A;
      case Canvas.UP:
        return 0x10000B;
      case Canvas.DOWN:
        return 0x10000C;
      case Canvas.FIRE:
        return 0x10000D;
      default:
        return keyCode;
    }
  }

  // soft-key labels, lang keys
  public static void showHints(String left, String middle, String right) {
    InputHelper.left = left;
    InputHelper.middle = middle;
    InputHelper.right = right;
  }
}
