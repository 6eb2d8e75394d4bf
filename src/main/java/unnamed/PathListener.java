package unnamed;

/**
 * 檔案瀏覽選定的回呼
 */
public interface PathListener {

  void fileChosen(String path);

  void folderChosen(String path);
}
