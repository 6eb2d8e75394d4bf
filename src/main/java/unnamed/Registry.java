package unnamed;

import java.util.Hashtable;

/**
 * 以名稱登記物件
 */
public final class Registry {

  private static final Hashtable items = new Hashtable();

  public static void put(String key, Object obj) {
    items.put(key, obj);
  }

  public static Object get(String key) {
    return items.get(key);
  }
}
