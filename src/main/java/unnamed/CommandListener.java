package unnamed;

/**
 * 選單的回呼
 */
public interface CommandListener {

  void onCommand(Menu menu, int id);
}
