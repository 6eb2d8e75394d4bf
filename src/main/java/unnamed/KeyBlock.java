package unnamed;

/**
 * 16 位元組的 GUID
 */
public final class KeyBlock {

  final byte[] key;

  public KeyBlock(byte[] key) {
    this.key = key;
  }

  public final boolean equals(Object o) {
    if (!(o instanceof KeyBlock) || ((KeyBlock) o).key.length != key.length) {
      return false;
    }
    for (int i = 0; i < key.length; i++) {
      if (key[i] != ((KeyBlock) o).key[i]) {
        return false;
      }
    }
    return true;
  }

  public final int hashCode() {
    return key[0] << 8 | key[1];
  }
}
