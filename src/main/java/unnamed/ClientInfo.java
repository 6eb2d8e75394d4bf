package unnamed;

/**
 * 聯絡人的用戶端資訊
 */
public final class ClientInfo {

  // ASCII marks that clients put into their capabilities
  private static final String[] MARKS = {"Jimm", "MirandaM", "QIP", "Kopete", "&RQ", "Trillian", "mChat", "Sim client"};

  public int idleTime = -1, signonTime = -1, onlineTime = -1;
  public String name;
  private int port, protocolVersion;
  private byte[] internalIp, externalIp, capabilities;

  public static ClientInfo createFrom(ClientInfo info) {
    return info == null ? new ClientInfo() : info;
  }

  public final void setPort(int port) {
    this.port = port;
  }

  public final void setInternalIp(byte[] ip) {
    internalIp = ip;
  }

  public final void setExternalIp(byte[] ip) {
    externalIp = ip;
  }

  public final void setProtocolVersion(int version) {
    protocolVersion = version;
  }

  public final void setCapabilities(byte[] caps) {
    capabilities = caps;
  }

  public final void detectClient(int infoTime, int extInfoTime, int extStatusTime, byte[] caps, int version) {
    String text = caps == null ? "" : new String(caps);
    name = null;
    for (int i = 0; i < MARKS.length && name == null; i++) {
      if (text.indexOf(MARKS[i]) >= 0) {
        name = MARKS[i];
      }
    }
    if (name == null && infoTime == -1) {
      name = "Miranda";
    } else if (name == null && caps != null) {
      name = version >= 9 ? "ICQ 5" : version == 8 ? "ICQ 2003" : version == 7 ? "ICQ 2000" : "ICQ";
    }
  }
}
