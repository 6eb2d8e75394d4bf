/*
 * Tracks open screens in a static Vector in the order they were added and offers a switcher menu
 * over them. showMenu lists each entry's title, preselects the first entry with unread messages or
 * else the current screen, and keeps the menu in openMenu. While that menu is open, refreshMenu
 * appends entries added since and rewrites every title. A ScreenStack instance listens to the
 * menu, shows the chosen entry and clears openMenu; dispatchCommand closes entries and
 * focusNeighbor cycles through them.
 */
package unnamed;

import java.util.Vector;

/**
 * 最上層視窗
 *
 */

public final class ScreenStack implements CommandListener {

  // 視窗紀錄
  protected static Vector entries = new Vector();

  // 開啟中的選單
  private static Menu openMenu = null;

  /**
   * How many entries the open menu already lists; refreshMenu appends from this index.
   */
  private static int entryCount = 0;

  /**
   * 移除一個頁面
   * @param entry Socket
   */
  public static void removeEntry(Socket entry) {

    // empty
    if (entry == null) {
      return;
    }

    // remove
    entries.removeElement(entry);
  }

  /**
   * 指令分配機
   * @param entry Socket
   * @param command int
   */
  public static void dispatchCommand(Socket entry, int command) {

    // switch
    switch (command) {
      // this one
      case 1:

        entry.closeScreen();
        break;

        // all others (2) or all (3)
      case 2:
      case 3:

        // Going from the end keeps the loop correct if closeScreen removes entries from the
        // Vector.
        for (int i = entries.size() - 1; i >= 0; i--) {

          Socket other = (Socket) entries.elementAt(i);
          // Command 2 spares the given entry; command 3 closes every entry.
          if (command != 2 || other != entry) {

            other.closeScreen();
          }
        }
        break;
    }
  }

  /**
   * 增加表單
   * @param entry Socket
   */
  public static void addEntry(Socket entry) {
    // Duplicates are ignored, so each screen appears once.
    if (!entries.contains(entry)) {
      // add
      entries.addElement(entry);
    }
  }

  public static void refreshMenu() {

    if (openMenu == null) {
      return;
    }

    Menu diff = openMenu;

    int start = entryCount;
    entryCount = entries.size();

    // entries added since the menu was built
    for (int i = start; i < entryCount; i++) {
      Socket entry = (Socket) entries.elementAt(i);
      diff.addItem(entry.getTitle(), null, i);
    }

    for (int i = 0; i < entryCount; i++) {
      Socket entry = (Socket) entries.elementAt(i);

      // Each entry must be an IcqContact; the first metrics element is used for the tab, or none
      // when the array is null.
      ScreenMetrics[] metrics = ((IcqContact) entry).metrics();
      ScreenMetrics tabMetrics;
      if (metrics == null) {
        tabMetrics = null;
      } else {
        tabMetrics = metrics[0];
      }

      // Rewrites every title, so renames also show in the open menu.
      diff.setItem(i, entry.getTitle(), tabMetrics);
    }

    diff.refresh();
  }

  public static void showMenu() {

    // With no entries, no menu is shown.
    if (0 == entries.size()) {
      return;
    }

    Menu diff = new Menu();

    int activeIndex = -1;
    int topIndex = -1;

    Socket view = AppController.currentScreen();

    entryCount = entries.size();

    for (int i = 0; i < entryCount; i++) {
      Socket entry = (Socket) entries.elementAt(i);

      ScreenMetrics[] metrics = ((IcqContact) entry).metrics();
      ScreenMetrics tabMetrics;
      if (metrics == null) {
        tabMetrics = null;
      } else {
        tabMetrics = metrics[0];
      }

      diff.addItem(entry.getTitle(), tabMetrics, i);

      // The first entry with unread messages wins over the current screen.
      if (activeIndex < 0 && entry.unreadCount() > 0) {
        activeIndex = i;
      }
      if (view == entry) {
        topIndex = i;
      }
    }

    if (activeIndex >= 0) {
      diff.setSelectedIndex(activeIndex);
    } else if (topIndex >= 0) {
      diff.setSelectedIndex(topIndex);
    }

    diff.setListener(new ScreenStack());
    diff.show();

    openMenu = diff;
  }

  public final void onCommand(Menu menu, int index) {

    // Cleared first, so refreshMenu stops updating a menu that has already been used.
    openMenu = null;

    // safe range
    if (index < 0 || index >= entries.size()) {
      return;
    }

    // find view
    Socket entry = (Socket) entries.elementAt(index);

    // switch
    AppController.goBack();

    // top
    entry.show();
  }

  public static int indexOfEntry(Socket entry) {
    if (entry == null) {
      return 0;
    }
    // Gives a 1-based position; both null and an unknown entry give 0, since indexOf returns -1.
    return entries.indexOf(entry) + 1;
  }

  public static void focusNeighbor(Socket entry, boolean next) {

    int index = entries.indexOf(entry);
    if (-1 == index) {
      // not found
      return;
    }

    // find next
    index += next ? 1 : -1;
    // normalize
    index += entries.size();
    // Wraps around: with 3 entries, the previous of index 0 is (-1 + 3) % 3 = 2.
    index %= entries.size();

    entry = (Socket) entries.elementAt(index);
    if (entry != null) {
      entry.show();
    }
  }

}
