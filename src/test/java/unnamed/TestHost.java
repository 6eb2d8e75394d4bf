package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet headless in MicroEmulator and the server stand-in; Peer is a raw OSCAR account. */
final class TestHost {

  static int port;
  static final StringBuffer serverLog = new StringBuffer();

  static void start() throws Exception {
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "unnamed.AppController"});
    await(() -> AppController.account != null);
  }

  static void server() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    File accounts = File.createTempFile("accounts", ".txt");
    try (FileWriter w = new FileWriter(accounts)) {
      w.write("1001:p1001\n1002:p1002\n1003:p1003\n");
    }
    Process p = new ProcessBuilder("python3", "stubs/icqserver.py", "" + port, accounts.getPath()).redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
    new Thread(() -> {
      try {
        for (String l; (l = r.readLine()) != null; ) {
          serverLog.append(l).append('\n');
        }
      } catch (Exception ex) {
      }
    }).start();
    await(() -> serverLog.indexOf("listening") >= 0);
    Settings.set(1, "1001");
    Settings.set(2, "p1001");
    Settings.set(3, "127.0.0.1:" + port);
  }

  static void startSignedIn() throws Exception {
    start();
    server();
    signIn();
  }

  static void signIn() {
    AppController.account.connect();
    await(() -> AppController.account.isLoggedIn());
  }

  static IcqContact contact(String uin) {
    return (IcqContact) AppController.account.getContact(uin);
  }

  static String chat(String uin) {
    return String.join("\n", new java.util.Vector<String>(contact(uin).lines));
  }

  static String alert() {
    return AppController.alert == null ? "" : AppController.alert.getTitle() + " " + AppController.alert.getString();
  }

  static void await(BooleanSupplier condition) {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
      }
    }
    assertTrue(condition.getAsBoolean());
  }

  /** A second account speaking OSCAR over a plain socket, through the program's own packet classes. */
  static final class Peer {
    final String uin;
    private final java.net.Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    Peer(String uin, byte[] statusTlvs) throws Exception {
      this.uin = uin;
      java.net.Socket login = new java.net.Socket("127.0.0.1", port);
      DataInputStream lin = new DataInputStream(login.getInputStream());
      read(lin);
      ByteUtil b = new ByteUtil();
      b.write(new byte[] {0, 0, 0, 1, 0, 1, 0, 4});
      b.write(uin.getBytes());
      byte[] pw = ("p" + uin).getBytes();
      for (int i = 0; i < pw.length; i++) {
        pw[i] ^= new byte[] {(byte) 0xF3, 0x26, (byte) 0x81, (byte) 0xC4, 0x39}[i];
      }
      b.write(new byte[] {0, 2, 0, (byte) pw.length});
      b.write(pw);
      login.getOutputStream().write(new Packet(1, b.toByteArray()).toBytes());
      TaggedRecord record = (TaggedRecord) read(lin);
      login.close();
      socket = new java.net.Socket("127.0.0.1", port);
      socket.setTcpNoDelay(true);
      in = new DataInputStream(socket.getInputStream());
      out = socket.getOutputStream();
      read(in);
      b = new ByteUtil();
      b.write(new byte[] {0, 0, 0, 1, 0, 6, 0, 16});
      b.write(record.recordData);
      out.write(new Packet(1, b.toByteArray()).toBytes());
      read(in);
      send(1, 0x1e, statusTlvs);
      send(1, 2, new byte[0]);
    }

    private static Packet read(DataInputStream in) throws Exception {
      byte[] flap = new byte[6];
      in.readFully(flap);
      flap = java.util.Arrays.copyOf(flap, 6 + ByteUtil.getWordBE(flap, 4));
      in.readFully(flap, 6, flap.length - 6);
      return Packet.parse(flap);
    }

    void send(int family, int command, byte[] data) throws Exception {
      out.write(new SnacPacket(family, command, 0L, data).toBytes());
    }

    /** The first SNAC(family, command) within the time, else null. */
    SnacPacket receive(int family, int command, int millis) throws Exception {
      socket.setSoTimeout(millis);
      try {
        while (true) {
          Packet p = read(in);
          if (p instanceof SnacPacket && ((SnacPacket) p).getFamily() == family && ((SnacPacket) p).getCommand() == command) {
            return (SnacPacket) p;
          }
        }
      } catch (java.net.SocketTimeoutException ex) {
        return null;
      }
    }

    void close() throws Exception {
      socket.close();
    }
  }

  /** cookie, channel, name, then the message TLVs */
  static byte[] message(String to, int channel, byte[] tlvs) {
    ByteUtil b = new ByteUtil();
    b.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 0, (byte) channel, (byte) to.length()});
    b.write(to.getBytes());
    b.write(tlvs);
    return b.toByteArray();
  }

  static byte[] concat(byte[]... parts) {
    ByteUtil b = new ByteUtil();
    for (byte[] p : parts) {
      b.write(p);
    }
    return b.toByteArray();
  }

  static byte[] tlv(int type, byte[] value) {
    ByteUtil b = new ByteUtil();
    b.write(new byte[] {(byte) (type >> 8), (byte) type, (byte) (value.length >> 8), (byte) value.length});
    b.write(value);
    return b.toByteArray();
  }

  /** a channel-2 message of the given type: TLV 5 with TLV 0x2711 (45-byte header, type, text, tail) */
  static byte[] channel2(String to, int type, byte[] text, byte[] tail) {
    ByteUtil ext = new ByteUtil();
    ext.write(new byte[45]);
    ext.write(new byte[] {(byte) type, (byte) (type >> 8), 0, 0, 0, 0, (byte) text.length, 0});
    ext.write(text);
    ext.write(tail);
    ByteUtil body = new ByteUtil();
    body.write(new byte[26]);
    body.write(tlv(0x0a, new byte[] {0, 1}));
    body.write(tlv(0x2711, ext.toByteArray()));
    return message(to, 2, tlv(5, body.toByteArray()));
  }
}
