package unnamed;

import java.io.IOException;

/**
 * 經 HTTP 代理 (CONNECT host:port) 的連線
 */
public final class HttpTransport extends SocketWorker {

  public final void connect(String arg) throws ProtocolException {
    reset();
    open(Settings.getString(8) + ":" + Settings.getString(9));
    try {
      output.write(StringUtil.toBytes("CONNECT " + arg + " HTTP/1.0\r\nHost: " + arg + "\r\n\r\n"));
      output.flush();
      StringBuffer head = new StringBuffer();
      while (!head.toString().endsWith("\r\n\r\n")) {
        int c = input.read();
        if (c < 0) {
          throw new IOException();
        }
        head.append((char) c);
      }
      if (head.toString().indexOf(" 200") < 0) {
        throw new ProtocolException(118, 4, (byte) 0);
      }
    } catch (IOException e) {
      throw new ProtocolException(120, 0, (byte) 0);
    }
    start();
  }
}
