package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 錯誤：代碼與延伸代碼
 */
public final class ProtocolException extends Exception {

  public final int code, extCode, flag;

  public ProtocolException(int code, int extCode, int flag) {
    super("Error #" + code + "." + extCode);
    this.code = code;
    this.extCode = extCode;
    this.flag = flag;
  }

  public static void report(ProtocolException e) {
    Alert alert = new Alert(e.getMessage(), Lang.getString(String.valueOf(e.code)), null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    AppController.alert(alert);
  }
}
