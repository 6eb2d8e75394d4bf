package unnamed;

/**
 * 登入後要向伺服器取的資料，排在登入工作 "G" 之後
 */
public final class DataLoader {

  // kind 1: the offline messages
  public DataLoader(int kind) {
    MessageDispatcher dispatcher = ((Task) Registry.get("G")).dispatcher;
    if (kind == 1) {
      dispatcher.enqueue(new ProtocolSession(new IcqRequestPacket(dispatcher.host.getUin(), 60, new byte[0], new byte[0])));
    }
  }
}
