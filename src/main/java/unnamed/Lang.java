package unnamed;

import java.util.Hashtable;

/**
 * 介面文字（英文）
 */
public final class Lang {

  private static final String[] TEXT = {
    "url", "URL", "n5", "asks for your away message", "k5", "went offline",
    "m1", "sent you a message", "m5", "reads your away message", "f2", "Select", "C1", "Open", "p", "Back",
    "d1", "Menu", "s", "Cancel", "B3", "File", "t1", "is typing",
    "100", "Sign-in failed", "110", "Wrong UIN or password", "111", "Wrong password",
    "112", "Account does not exist", "113", "Too many sign-ins, try later",
    "114", "Service unavailable", "116", "UIN or password is empty",
    "118", "The proxy refused", "120", "Connection failed", "121", "Server not found",
    "122", "Bad server address", "135", "Bad packet", "191", "Cannot read the folder",
    "a1", "added you to the contact list", "a2", "answered your authorization request",
    "a3", "asks for authorization", "a7", "granted you future authorization",
    "g1", "granted", "g0", "refused",
    "connect", "Connect", "disconnect", "Disconnect", "chats", "Open chats",
    "settings", "Settings", "exit", "Exit", "write", "Write", "history", "History",
    "away", "Away message", "close", "Close", "others", "Close others", "all", "Close all",
    "send", "Send", "smiley", "Smiley", "clear", "Clear", "purge", "Clear all others",
    "save", "Save", "browse", "Browse", "online", "online", "offline", "offline"
  };

  private static final Hashtable table = new Hashtable();

  static {
    for (int i = 0; i < TEXT.length; i += 2) {
      table.put(TEXT[i], TEXT[i + 1]);
    }
  }

  public static String getString(String key) {
    String s = (String) table.get(key);
    return s == null ? key : s;
  }
}
