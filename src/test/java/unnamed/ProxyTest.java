package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ProxyTest {

  private final ByteArrayOutputStream received = new ByteArrayOutputStream();

  @BeforeClass
  public static void setUp() throws Exception {
    TestHost.start();
  }

  /** A proxy peer: reads each expected request (by its length) and writes the reply that follows it. */
  private void proxy(byte[]... exchange) throws Exception {
    ServerSocket server = new ServerSocket(0);
    Settings.set(8, "127.0.0.1");
    Settings.set(9, "" + server.getLocalPort());
    new Thread(() -> {
      try (java.net.Socket s = server.accept()) {
        DataInputStream in = new DataInputStream(s.getInputStream());
        for (int i = 0; i < exchange.length; i += 2) {
          byte[] request = new byte[exchange[i].length];
          in.readFully(request);
          received.write(request);
          s.getOutputStream().write(exchange[i + 1]);
        }
        in.read();
        server.close();
      } catch (Exception ex) {
      }
    }).start();
  }

  @Test
  public void socks4SendsTheTargetAndReadsTheStreamAfterTheReply() throws Exception {
    byte[] request = {4, 1, 0x14, 0x46, 127, 0, 0, 1, 0};
    proxy(request, TestHost.concat(new byte[] {0, 90, 0, 0, 0, 0, 0, 0}, new Packet(1, new byte[] {0, 0, 0, 1}).toBytes()));
    Settings.set(76, "0");
    SocksClient client = new SocksClient();
    client.connect("127.0.0.1:5190");
    TestHost.await(() -> client.available() > 0);
    assertEquals(1, client.receive().command);
    assertArrayEquals(request, received.toByteArray());
  }

  @Test
  public void socks5AuthenticatesThenConnects() throws Exception {
    byte[] greeting = {5, 2, 0, 2}, auth = TestHost.concat(new byte[] {1, 1}, "u".getBytes(), new byte[] {2}, "pw".getBytes()),
        connect = TestHost.concat(new byte[] {5, 1, 0, 3, 9}, "127.0.0.1".getBytes(), new byte[] {0x14, 0x46});
    proxy(greeting, new byte[] {5, 2}, auth, new byte[] {1, 0}, connect, new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0x14, 0x46});
    Settings.set(76, "1");
    Settings.set(11, "u");
    Settings.set(12, "pw");
    SocksClient client = new SocksClient();
    client.connect("127.0.0.1:5190");
    assertTrue(client.isOpen());
    assertArrayEquals(TestHost.concat(greeting, auth, connect), received.toByteArray());
  }

  @Test
  public void socks5SkipsADomainBoundAddressAndReadsTheStream() throws Exception {
    byte[] connect = TestHost.concat(new byte[] {5, 1, 0, 3, 9}, "127.0.0.1".getBytes(), new byte[] {0x14, 0x46});
    proxy(new byte[4], new byte[] {5, 0}, connect, TestHost.concat(new byte[] {5, 0, 0, 3, 9}, "127.0.0.1".getBytes(),
        new byte[] {0x14, 0x46}, new Packet(1, new byte[] {0, 0, 0, 1}).toBytes()));
    Settings.set(76, "1");
    SocksClient client = new SocksClient();
    client.connect("127.0.0.1:5190");
    TestHost.await(() -> client.available() > 0);
    assertEquals(1, client.receive().command);
  }

  @Test
  public void autoModeDoesNotTakeARefusedSocks5ConnectForATunnel() throws Exception {
    proxy(new byte[4], new byte[] {5, 0}, new byte[16], new byte[] {5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
    Settings.set(76, "2");
    try {
      new SocksClient().connect("127.0.0.1:5190");
      fail();
    } catch (ProtocolException ex) {
    }
  }

  @Test
  public void socks5WrongPasswordIsError118() throws Exception {
    proxy(new byte[4], new byte[] {5, 2}, new byte[6], new byte[] {1, 1});
    Settings.set(76, "1");
    Settings.set(11, "u");
    Settings.set(12, "xx");
    try {
      new SocksClient().connect("127.0.0.1:5190");
      fail();
    } catch (ProtocolException ex) {
      assertEquals(118, ex.code);
    }
  }

  @Test
  public void httpProxyIsAskedToConnect() throws Exception {
    byte[] request = "CONNECT 127.0.0.1:5190 HTTP/1.0\r\nHost: 127.0.0.1:5190\r\n\r\n".getBytes();
    proxy(request, "HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
    HttpTransport http = new HttpTransport();
    http.connect("127.0.0.1:5190");
    assertTrue(http.isOpen());
    assertArrayEquals(request, received.toByteArray());
  }
}
