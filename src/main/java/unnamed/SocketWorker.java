package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * socket:// 連線；執行緒把收到的 FLAP 放進 queue
 */
public class SocketWorker extends Transport implements Runnable {

  protected final Vector queue = new Vector();
  protected Thread thread;
  protected boolean running;
  protected int seed, state;
  protected StreamConnection connection;
  protected InputStream input;
  protected OutputStream output;

  public void connect(String arg) throws ProtocolException {
    reset();
    open(arg);
    start();
  }

  protected final void open(String hostPort) throws ProtocolException {
    try {
      connection = (StreamConnection) Connector.open("socket://" + hostPort, Connector.READ_WRITE);
      input = connection.openInputStream();
      output = connection.openOutputStream();
    } catch (ConnectionNotFoundException e) {
      throw new ProtocolException(121, 0, (byte) 0);
    } catch (IllegalArgumentException e) {
      throw new ProtocolException(122, 0, (byte) 0);
    } catch (IOException e) {
      throw new ProtocolException(120, 0, (byte) 0);
    }
  }

  protected final void start() {
    running = false;
    queue.removeAllElements();
    thread = new Thread(this);
    thread.start();
    seed = ByteUtil.nextRandom() % 4095;
    state = 2;
  }

  public final void reset() {
    thread = null;
    state = 0;
    closeConnection();
  }

  public final void closeConnection() {
    try {
      input.close();
    } catch (Exception ex) {}
    try {
      output.close();
    } catch (Exception ex) {}
    try {
      connection.close();
    } catch (Exception ex) {}
    input = null;
    output = null;
    connection = null;
  }

  public final void run() {
    InputStream in = input;
    running = true;
    try {
      while (running) {
        byte[] head = new byte[6];
        readFully(in, head);
        byte[] flap = new byte[6 + ByteUtil.getWordBE(head, 4)];
        System.arraycopy(head, 0, flap, 0, 6);
        byte[] body = new byte[flap.length - 6];
        readFully(in, body);
        System.arraycopy(body, 0, flap, 6, body.length);
        queue.addElement(Packet.parse(flap));
        dispatcher.wake();
      }
    } catch (Exception ex) {}
    // the server closed the connection: hand on a sign-off record
    if (thread == Thread.currentThread()) {
      queue.addElement(new TaggedRecord());
      state = 0;
      dispatcher.wake();
    }
  }

  private static void readFully(InputStream in, byte[] b) throws IOException {
    for (int n = 0, r; n < b.length; n += r) {
      if ((r = in.read(b, n, b.length - n)) < 0) {
        throw new IOException();
      }
    }
  }

  public final int available() {
    return queue.size();
  }

  public final Packet receive() throws ProtocolException {
    synchronized (queue) {
      Packet packet = (Packet) queue.elementAt(0);
      queue.removeElementAt(0);
      return packet;
    }
  }

  public final synchronized void send(Packet packet) throws ProtocolException {
    try {
      byte[] b = packet.toBytes();
      ByteUtil.putWordBE(b, 2, seed = (seed + 1) & 0x7fff);
      output.write(b);
      output.flush();
    } catch (Exception ex) {
      throw new ProtocolException(120, 2, (byte) 0);
    }
  }

  public final boolean isOpen() {
    return state == 2 || available() > 0;
  }

  public final void close() {
    reset();
  }
}
