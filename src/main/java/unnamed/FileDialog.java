package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * 檔案對話框：開啟檔案瀏覽，顯示選定的路徑
 */
public final class FileDialog extends Form implements PathListener, javax.microedition.lcdui.CommandListener {

  final StringItem pathItem = new StringItem(Lang.getString("B3"), null);
  final Command browse = new Command(Lang.getString("browse"), Command.SCREEN, 1),
      back = new Command(Lang.getString("p"), Command.BACK, 2);

  public FileDialog(String path) {
    super(Lang.getString("B3"));
    pathItem.setText(path);
    append(pathItem);
    addCommand(browse);
    addCommand(back);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == browse) {
      FileBrowserScreen.setListener(this);
      FileBrowserScreen.setShowHidden(false);
      FileBrowserScreen.showRoot();
    } else {
      AppController.goBack();
    }
  }

  public final void fileChosen(String path) {
    pathItem.setText(path);
    AppController.goBack();
  }

  public final void folderChosen(String path) {
    fileChosen(path);
  }
}
