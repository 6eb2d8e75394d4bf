package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public final class SocksClient extends SocketWorker {

    private final byte[] socks4Request = {4, 1, 20, 70, 64, 12, -95, -71, 0};
    private final byte[] greetingRequest = {5, 2, 0, 2};
    private final byte[] socks5Request = {5, 1, 0, 3};
    private boolean authenticated = false;

    public final int getMaxAttempts() {
        return Math.max(ByteUtil.parseInt(Settings.getString(10), 1), 1);
    }

    private static String resolveHost(String hostname, String port) {
        if (ByteUtil.isIpAddress(hostname)) {
            return hostname;
        }
        SocketConnection resolver = null;
        try {
            resolver = (SocketConnection) Connector.open(
                new StringBuffer().append("socket://").append(hostname).append(":").append(port).toString(), Connector.READ_WRITE);
            return resolver.getAddress();
        } catch (Exception e) {
            return "0.0.0.0";
        } finally {
            if (resolver != null) {
                try {
                    resolver.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void connect(String arg) throws ProtocolException {
        reset();
        final int socksVersion = Settings.getInt(76);
        authenticated = false;
        String host, port;
        final int sep = arg.indexOf(':');
        host = arg.substring(0, sep);
        port = arg.substring(sep + 1);
        switch (socksVersion) {
            case 0: connectSocks4(host, port); break;
            case 1: connectSocks5(host, port); break;
            case 2:
                try { connectSocks5(host, port); } catch (Exception e) { authenticated = false; }
                if (!authenticated) {
                    closeConnection();
                    try { Thread.sleep(2000); } catch (InterruptedException e) { }
                    connectSocks4(host, port);
                }
                break;
        }
        running = false;
        synchronized (queue) {
            queue.removeAllElements();
        }
        thread = new Thread(this);
        thread.start();
        seed = ByteUtil.nextRandom() % 4095;
        state = 2;
    }

    private void connectSocks4(String hostname, String port) throws ProtocolException {
        final String proxyHost = Settings.getString(8);
        final String proxyPort = Settings.getString(9);
        try {
            connection = (SocketConnection) Connector.open(
                new StringBuffer().append("socket://").append(proxyHost).append(":").append(proxyPort).toString(), Connector.READ_WRITE);
            input = connection.openInputStream();
            output = connection.openOutputStream();
            
            final String ip = resolveHost(hostname, port);
            final byte[] req = new byte[9];
            System.arraycopy(socks4Request, 0, req, 0, 9);
            ByteUtil.putWordBE(req, 2, Integer.parseInt(port));
            System.arraycopy(ByteUtil.ipToBytes(ip), 0, req, 4, 4);
            
            output.write(req);
            output.flush();
            
            int waitCount = 0;
            while (input.available() == 0 && waitCount < 50) {
                waitCount++;
                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
            
            if (input.available() >= 8) {
                final byte[] resp = new byte[8];
                input.read(resp);
                final int reply = ByteUtil.getByte(resp, 0);
                final int status = ByteUtil.getByte(resp, 1);
                
                if (reply == 0 && status == 90) {
                    authenticated = true;
                } else {
                    authenticated = false;
                    throw new ProtocolException(118, 2, (byte) 0);
                }
            } else if (input.available() > 8) {
                authenticated = true;
            } else {
                throw new ProtocolException(118, 2, (byte) 0);
            }
        } catch (ConnectionNotFoundException e) {
            throw new ProtocolException(121, 0, (byte) 0);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(122, 0, (byte) 0);
        } catch (IOException e) {
            throw new ProtocolException(120, 0, (byte) 0);
        }
    }

    private void connectSocks5(String hostname, String port) throws ProtocolException {
        final String proxyHost = Settings.getString(8);
        final String proxyPort = Settings.getString(9);
        final String username = Settings.getString(11);
        final String password = Settings.getString(12);
        try {
            connection = (StreamConnection) Connector.open(
                new StringBuffer().append("socket://").append(proxyHost).append(":").append(proxyPort).toString(), Connector.READ_WRITE);
            input = connection.openInputStream();
            output = connection.openOutputStream();
            
            output.write(greetingRequest);
            output.flush();
            
            // one wait budget is shared by every reply of the handshake
            int waitCount = 0;
            while (input.available() == 0 && waitCount < 50) {
                waitCount++;
                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
            
            if (input.available() == 0) {
                throw new ProtocolException(118, 2, (byte) 0);
            }
            
            final byte[] resp = new byte[input.available()];
            input.read(resp);
            final int ver = ByteUtil.getByte(resp, 0);
            final int method = ByteUtil.getByte(resp, 1);
            
            if (ver == 5 && method == 2) {
                // username/password sub-negotiation
                final byte[] auth = new byte[3 + username.length() + password.length()];
                ByteUtil.putByte(auth, 0, 1);
                ByteUtil.putByte(auth, 1, username.length());
                ByteUtil.putByte(auth, username.length() + 2, password.length());
                final byte[] userBytes = StringUtil.toBytes(username);
                final byte[] passBytes = StringUtil.toBytes(password);
                System.arraycopy(userBytes, 0, auth, 2, userBytes.length);
                System.arraycopy(passBytes, 0, auth, userBytes.length + 3, passBytes.length);
                
                output.write(auth);
                output.flush();
                
                while (input.available() == 0 && waitCount < 50) {
                    waitCount++;
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                }
                
                if (input.available() == 0) {
                    throw new ProtocolException(118, 2, (byte) 0);
                }
                
                final byte[] authResp = new byte[input.available()];
                input.read(authResp);
                final int authStatus = ByteUtil.getByte(authResp, 1);
                
                if (authStatus != 0) {
                    throw new ProtocolException(118, 3, (byte) 0);
                }
                authenticated = true;
            } else if (ver == 5 && method == 0) {
                authenticated = true;
            } else {
                throw new ProtocolException(118, 2, (byte) 0);
            }
            
            if (authenticated) {
                final byte[] req = new byte[7 + hostname.length()];
                System.arraycopy(socks5Request, 0, req, 0, 4);
                ByteUtil.putByte(req, 4, hostname.length());
                final byte[] hostBytes = StringUtil.toBytes(hostname);
                System.arraycopy(hostBytes, 0, req, 5, hostBytes.length);
                ByteUtil.putWordBE(req, 5 + hostBytes.length, Integer.parseInt(port));
                
                output.write(req);
                output.flush();
            }
            
            while (input.available() == 0 && waitCount < 50) {
                waitCount++;
                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
            
            if (input.available() == 0) {
                throw new ProtocolException(118, 2, (byte) 0);
            }
            
            if (input.read() == 5) {
                final int status = input.read();
                if (status == 0) {
                    input.read();
                    final int atyp = input.read();
                    // skip the bound address and port of the reply
                    switch (atyp) {
                        case 1: final byte[] ipv4 = new byte[4]; input.read(ipv4); break;
                        case 3: final byte[] domain = new byte[input.read()]; input.read(domain); break;
                        default: final byte[] other = new byte[4]; input.read(other); break;
                    }
                    input.read();
                    input.read();
                    authenticated = true;
                } else {
                    throw new ProtocolException(118, 1, (byte) 0);
                }
            }
        } catch (ConnectionNotFoundException e) {
            throw new ProtocolException(121, 0, (byte) 0);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(122, 0, (byte) 0);
        } catch (IOException e) {
            throw new ProtocolException(120, 0, (byte) 0);
        }
    }
}
