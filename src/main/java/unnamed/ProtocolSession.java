package unnamed;

/**
 * 送出一個封包的工作
 */
public final class ProtocolSession extends Task {

  private final Packet packet;

  public ProtocolSession(Packet packet) {
    this.packet = packet;
  }

  public final void execute() throws ProtocolException {
    dispatcher.source.send(packet);
    done = true;
  }
}
