package unnamed;

/**
 * 檔案或資料夾；".." 是上一層
 */
public final class FileItem {

  private static ScreenMetrics metrics;

  private final String folder, name;
  private final long size;

  public FileItem(String folder, String name, long size) {
    this.folder = folder;
    this.name = name;
    this.size = size;
  }

  public static ScreenMetrics getMetrics() {
    if (metrics == null) {
      metrics = ScreenMetrics.placeholder(12);
    }
    return metrics;
  }

  public final boolean isParent() {
    return "..".equals(name);
  }

  public final boolean isDirectory() {
    return isParent() || name.endsWith("/");
  }

  public final String getName() {
    return name;
  }

  public final long getSize() {
    return size;
  }

  // a file can be sent
  public final boolean isSupported() {
    return !isDirectory();
  }

  public final String getPath() {
    return folder + name;
  }

  public final String toString() {
    return name;
  }
}
