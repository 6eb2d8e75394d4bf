package unnamed;

/**
 * 與伺服器的連線
 */
public abstract class Transport {

  public MessageDispatcher dispatcher;

  public abstract void connect(String hostPort) throws ProtocolException;

  public abstract int available();

  public abstract Packet receive() throws ProtocolException;

  public abstract void send(Packet packet) throws ProtocolException;

  public abstract boolean isOpen();

  public abstract void close();

  public int getMaxAttempts() {
    return 1;
  }
}
