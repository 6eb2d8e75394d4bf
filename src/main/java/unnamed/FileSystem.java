package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * JSR-75 檔案系統
 */
public final class FileSystem {

  public static boolean isAvailable() {
    return System.getProperty("microedition.io.file.FileConnection.version") != null;
  }

  // ".." first, then the folders and files of path ("/" lists the roots)
  public static Vector listFiles(String path, boolean showHidden) throws ProtocolException {
    Vector items = new Vector();
    items.addElement(new FileItem(path, "..", 0));
    try {
      Enumeration names;
      FileConnection folder = null;
      if ("/".equals(path)) {
        names = FileSystemRegistry.listRoots();
      } else {
        folder = (FileConnection) Connector.open("file://" + path, Connector.READ);
        names = folder.list("*", showHidden);
      }
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        long size = 0;
        if (folder != null && !name.endsWith("/")) {
          FileConnection file = (FileConnection) Connector.open("file://" + path + name, Connector.READ);
          size = file.fileSize();
          file.close();
        }
        items.addElement(new FileItem(path, name, size));
      }
      if (folder != null) {
        folder.close();
      }
    } catch (Exception ex) {
      throw new ProtocolException(191, 1, (byte) 0);
    }
    return items;
  }
}
