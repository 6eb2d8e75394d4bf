package unnamed;

/**
 * MessageDispatcher 依序執行的工作
 */
public abstract class Task {

  public MessageDispatcher dispatcher;
  protected Progress account;
  protected boolean done, cancelled;

  public void attach(Progress account) {
    this.account = account;
  }

  public abstract void execute() throws ProtocolException;

  public final boolean isDone() {
    return done;
  }

  public final boolean isCancelled() {
    return cancelled;
  }

  public boolean isBlocking() {
    return false;
  }

  // true when the task took the packet
  public boolean handlePacket(Packet packet) throws ProtocolException {
    return false;
  }
}
