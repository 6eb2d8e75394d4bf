/*
 * Dispatches each incoming packet by its runtime type and, for SnacPacket, by family and command.
 * Error records become ProtocolExceptions. Meta records of type 65 become text notices, and type
 * 66 triggers a request packet. SNAC data updates contact status and capabilities, posts messages
 * and sends acknowledgements, tracks typing, or raises SystemNotice events. Parsing walks raw byte
 * arrays with ByteUtil offset readers and decodes strings with StringUtil. The session supplies
 * contacts, the own UIN and own status, and it receives the messages and events built here;
 * outgoing packets leave through forward, and text ends up in postNotice.
 */
package unnamed;

/**
 * Handles packets received from the ICQ server.
 */
public final class MessageHandler {
    /**
     * Session that answers contact lookups, login state and own status, and receives the
     * TextMessages and SystemNotices built here; set once by the constructor.
     */
    private Progress session;
    /**
     * Only its source field is used, by forward, to send every reply packet built in this class.
     */
    private MessageDispatcher link;
    // 16-byte capability GUID; bytes 2..3 are filled with a short capability code
    private static final byte[] CAPABILITY_TEMPLATE = {9, 70, 0, 0, 76, 127, 17, -47, -126, 34, 68, 69, 83, 84, 0, 0};

    /**
     * Stores both collaborators without checks; nothing is sent or read until handleMessage runs.
     */
    public MessageHandler(Progress session, MessageDispatcher link) {
        this.session = session;
        this.link    = link;
    }
    
    /**
     * Single exit for outgoing packets; a ProtocolException thrown by send propagates out through
     * handleMessage to its caller.
     */
    private void forward(Packet packet) throws ProtocolException {
        this.link.source.send(packet);
    }

    /**
     * The instanceof chain is tested in order, so a packet matching none of the three types is
     * ignored. Only the TaggedRecord branch always throws; the SNAC family 4 command 7 branch
     * catches every exception and drops the message.
     */
    public final void handleMessage(Packet packet) throws ProtocolException {
        if (packet instanceof TaggedRecord) {
            TaggedRecord error = (TaggedRecord) packet;
            // 100 is the fallback for any server code not listed; e.g. code 5 maps to 111 and code
            // 29 to 114.
            int n = 100;
            switch (error.getErrorCode()) {
            case 1: n = 110; break;
            case 4: case 5: n = 111; break;
            case 7: case 8: n = 112; break;
            case 21: case 22: n = 113; break;
            case 24: case 29: n = 114; break;
            default: break;
            }
            // The raw server code is passed beside the mapped one, so the caller sees both.
            throw new ProtocolException(n, error.getErrorCode(), (byte) 0);
        } else if (packet instanceof MetaPacket) {
            byte data[];
            MetaPacket meta = (MetaPacket) packet;
            // Type 65 layout read here: a UIN DWord at 0, a message type word at 10 and a text
            // length word at 12, all read with the false flag, then the text from offset 14.
            if (65 == meta.type) {
                // Fewer than 14 bytes cannot hold the fixed header, so the record is dropped
                // silently.
                if ((data = meta.getData()).length < 14) {
                    return;
                }
                String uin = String.valueOf(ByteUtil.getDWord(data, 0, false));
                int messageType, textLength;
                messageType = ByteUtil.getWord(data, 10, false);
                textLength = ByteUtil.getWord(data, 12, false);
                // Text is decoded only when the declared length fits; e.g. 20 bytes of data with
                // textLength 6 gives 20 and is accepted, while textLength 7 gives 21, s stays null
                // and nothing is posted.
                String s = textLength + 14 <= data.length ? StringUtil.decode(data, 14, textLength) : null;
                
                if (s != null) {
                    // Type 1 posts the text as is; type 4 is split into description and URL; any
                    // other type is ignored.
                    if (1 == messageType) {
                        postNotice(uin, s, true);
                    } else if (4 == messageType) {
                        String description, url;
                        // Char 254 separates description from URL; without it the whole text is
                        // the description and the URL is empty, so formatMessage returns just the
                        // description.
                        int separator = s.indexOf(254);
                        if (-1 != separator) {
                            description = s.substring(0, separator);
                            url = s.substring(separator + 1);
                        } else {
                            description = s;
                            url = "";
                        }
                        // True is passed through as TextMessage's broadcast flag, unlike the SNAC
                        // paths, which pass false.
                        postNotice(uin, formatMessage(description, url), true);
                    }
                }
                
            } else if (66 == meta.type) {
                // Replies with a request of kind 62 from the own UIN with two empty payloads; no
                // data from the meta record is used.
                forward(new IcqRequestPacket(this.session.getUin(), 62, new byte[0], new byte[0]));
            }
        } else if (packet instanceof SnacPacket) {
            int category, type; SnacPacket snac;
            snac     = (SnacPacket) packet;
            category = snac.getFamily();
            type     = snac.getCommand();
            
            if (3 == category) {
                // Command 11 layout: length-prefixed screen name, one unread word, a big-endian
                // TLV count and that many TLVs, from which status, capabilities, addresses,
                // connection data, times and status text are gathered before the contact is
                // touched.
                if (0xb == type /* 11 */) {
                    byte internalIp[], externalIp[], fullCaps[], shortCaps[]; String statusText;
                    int nameLen, dcPort, dcType, protocolVersion,
                            infoTime, extInfoTime, extStatusTime,
                            idleTime, onlineTime, signonTime;
                    byte extStatus;

                    internalIp = new byte[4]; externalIp = new byte[4];
                    // Defaults mark absent data: dcType -1 means TLV 12 was not seen, so port,
                    // addresses and protocol version are not written to the client info; -1 in the
                    // times and extStatus means not reported.
                    dcPort = 0; dcType = -1; protocolVersion = 0;
                    infoTime = 0; extInfoTime = 0; extStatusTime = 0;
                    fullCaps = null; shortCaps = null; statusText = null;
                    extStatus = -1;
                    idleTime = -1; onlineTime = -1; signonTime = -1;
                    
                    byte data[] = snac.getData();
                    nameLen = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, nameLen);
                    int status = 0;
                    // Skips the length byte, the name and one unread word; e.g. a 5-char name puts
                    // the TLV count at offset 8 and the first TLV at 10.
                    int offset = nameLen + 1 + 2;
                    int tlvCount = ByteUtil.getWordBE(data, offset);
                    offset += 2;
                    
                    for (int i = 0; i < tlvCount; i++) {
                        int tlvType = ByteUtil.getWordBE(data, offset);
                        // The value is fetched from the TLV start, and the step at the loop end
                        // assumes a 4-byte type and length header in front of it.
                        byte value[] = ByteUtil.getTlvValue(data, offset);
                        if (tlvType == 6) {
                            // TLV 6 is a big-endian DWord; its low and high words are later passed
                            // separately to setStatus.
                            status = (int) ByteUtil.getDWordBE(value, 0);
                        } else if (tlvType == 13) {
                            fullCaps = value;
                        } else if (tlvType == 25) {
                            shortCaps = value;
                        } else if (tlvType == 10) {
                            System.arraycopy(value, 0, externalIp, 0, 4);
                        } else if (tlvType == 12) {
                            System.arraycopy(value, 0, internalIp, 0, 4);
                            // TLV 12 layout: internal IP at 0, port DWord at 4, type byte at 8,
                            // version word at 9 and three timestamps at 23, 27 and 31, so these
                            // reads need at least 35 bytes.
                            dcPort          = (int) ByteUtil.getDWordBE(value, 4);
                            dcType          = ByteUtil.getByte(value, 8);
                            protocolVersion = ByteUtil.getWordBE(value, 9);
                            infoTime        = (int) ByteUtil.getDWordBE(value, 23);
                            extInfoTime     = (int) ByteUtil.getDWordBE(value, 27);
                            extStatusTime   = (int) ByteUtil.getDWordBE(value, 31);
                        } else if (tlvType == 3) {
                            // TLV 3 is read as a long and converted with ByteUtil.convertTime
                            // before narrowing to int.
                            signonTime = (int) ByteUtil.convertTime(ByteUtil.bytesToLong(value));
                        } else if (tlvType == 4) {
                            // The cast binds before the division, so the long is narrowed to int
                            // first and then divided; e.g. a value of 1024 gives 4.
                            idleTime = (int) ByteUtil.bytesToLong(value) / 256;
                        } else if (tlvType == 15) {
                            onlineTime = (int) ByteUtil.bytesToLong(value);
                        } else if (tlvType == 29) {
                            // list of items: type(2) flags(1) length(1) data
                            int itemLen;
                            // Each item takes 4 header bytes plus its length, so pos advances by
                            // itemLen + 4; e.g. items of length 6 and 10 start at 0 and 10, and
                            // the loop ends at 24.
                            for (int pos = 0; pos < value.length; pos += itemLen + 4) {
                                int itemType = ByteUtil.getWordBE(value, pos);
                                // Zero-length items are stepped over without reading their data.
                                if ((itemLen = ByteUtil.getByte(value, pos + 3)) != 0) {
                                    if (itemType == 2) {
                                        // Item 2 carries its own big-endian length word at pos +
                                        // 4, and the text starts at pos + 6.
                                        statusText = StringUtil.decode(value, pos + 6, ByteUtil.getWordBE(value, pos + 4));
                                    } else if (itemType == 14) {
                                        // Item 14: the text after its first 7 chars is parsed as
                                        // an int with -1 as fallback and then narrowed to a byte.
                                        extStatus = (byte) ByteUtil.parseInt(StringUtil.decode(value, pos + 4, itemLen).substring(7), -1);
                                    }
                                }
                            }
                        }
                        // Moves past header and value so the next iteration starts at the
                        // following TLV.
                        offset += 4 + value.length;
                    }
                    // Info for a screen name the session does not know is discarded before any
                    // caps merging; the cast expects the session to hold IcqContact objects.
                    IcqContact contact = (IcqContact) this.session.getContact(screenName);
                    if (contact == null) {
                        return;
                    }
                    byte records[];
                    // Without short caps, records is fullCaps as sent, and it is null when TLV 13
                    // was absent too.
                    if (shortCaps == null) {
                        records = fullCaps;
                    } else {
                        // expand short capabilities into full GUIDs
                        records = new byte[shortCaps.length << 3];
                        int count = 0;
                        for (int ii = 0; ii < shortCaps.length; ii += 2) {
                            System.arraycopy(CAPABILITY_TEMPLATE, 0, records, count, CAPABILITY_TEMPLATE.length);
                            System.arraycopy(shortCaps, ii, records, count + 2, 2);
                            count += 16;
                        }
                        // append full capabilities that are not present yet
                        if (fullCaps != null) {
                            byte[] temp = new byte[16];
                            // Each full GUID is compared with every GUID already in records,
                            // including ones appended earlier in this loop, so a GUID sent in both
                            // lists or repeated is kept once.
                            for (int ii = 0; ii < fullCaps.length; ii += 16) {
                                boolean isFound = false;
                                System.arraycopy(fullCaps, ii, temp, 0, 16);
                                // The outer loop stops at the first 16-byte block that matches all
                                // bytes.
                                for (int ii2 = 0; ii2 < records.length && ! isFound; ii2 += 16) {
                                    isFound = true;
                                    for (int ii3 = 0; ii3 < 16; ii3++) {
                                        if (temp[ii3] != records[ii2 + ii3]) {
                                            isFound = false;
                                            break;
                                        }
                                    }
                                }
                                if (! isFound) {
                                    int length = records.length;
                                    // Appending one GUID at a time keeps records a multiple of 16
                                    // bytes, as the comparison loop requires.
                                    byte[] tmp2 = new byte[length + 16];
                                    System.arraycopy(records, 0, tmp2, 0, length);
                                    System.arraycopy(temp, 0, tmp2, length, temp.length);
                                    records = tmp2;
                                }
                            }
                        }
                    }
                    // Low word and high word of the TLV 6 DWord; e.g. 0x00120001 gives 1 and 0x12.
                    // Without TLV 6 both are 0.
                    contact.setStatus(status & 0xffff, (status >> 16) & 0xffff);
                    contact.updateCapabilities(records, extStatus);
                    // Status text is stored only when item 14 produced a non-negative value, even
                    // if item 2 supplied text.
                    if (extStatus >= 0)
                        contact.setStatusText(statusText, "");
                    // The result of createFrom is stored on the contact before it is filled in, so
                    // every setter below writes to the stored object.
                    ClientInfo info = ClientInfo.createFrom(contact.getClientInfo());
                    contact.setClientInfo(info);
                    // Port, addresses and version are written only when TLV 12 set dcType;
                    // otherwise they stay as createFrom returned them.
                    if (dcType != -1) {
                        info.setPort(dcPort);
                        info.setInternalIp(internalIp);
                        info.setExternalIp(externalIp);
                    }
                    if (dcType != -1)
                        info.setProtocolVersion(protocolVersion);
                    info.setCapabilities(records);

                    // -1 is stored for any of these times the packet did not report.
                    info.idleTime   = idleTime;
                    info.signonTime = signonTime;
                    info.onlineTime = onlineTime;
                    
                    // Called after all fields are set so client detection sees the merged caps and
                    // the TLV 12 timestamps, which are 0 when absent.
                    info.detectClient(infoTime, extInfoTime, 
                         extStatusTime, records, protocolVersion);

                    // The false argument is passed as in every contact refresh in this method.
                    ContactListUi.getInstance().updateContact(contact, false);
                } else if (0xc == type /* 12 */) {
                    // Command 12 carries only the length-prefixed screen name; the contact is
                    // marked offline and the list refreshed.
                    byte data[]; int u;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, u);
                    IcqContact contact = (IcqContact) this.session.getContact(screenName);
                    if (contact == null) {
                        return;
                    }
                    // Read before setOffline, so the check sees the status the contact had until
                    // now.
                    byte awayStatus = contact.getStatus().code;
                    // The notification is shown only while logged in and only when that previous
                    // status code was 0.
                    if (this.session.isLoggedIn() && awayStatus == 0) {
                        Notifications.show(contact.getName(), contact.getUin(), "k5");
                    }
                    contact.setOffline();
                    ContactListUi.getInstance().updateContact(contact, false);
                }
            } else if (4 == category) {
                // Command 11 layout: 10 leading bytes, the sender name length at 10 and the name
                // at 11, then past nameLen + 58 a message type word and at nameLen + 64 a text
                // length word with the text from nameLen + 66.
                if (0xb == type /* 11 */) {
                    int messageType;
                    byte data[];
                    data = snac.getData();

                    int nameLen    = ByteUtil.getByte(data, 10);
                    String scrName = StringUtil.decode(data, 11, nameLen);

                    // The type word is read only when the data extends past nameLen + 58; e.g.
                    // nameLen 8 needs more than 66 bytes.
                    if (nameLen + 58 < data.length) {
                        messageType = ByteUtil.getWord(data, nameLen + 58, false);
                        int chatSize = ByteUtil.getWord(data, nameLen + 64, false);
                        String chatMsg = StringUtil.decode(data, nameLen + 66, chatSize);
                        // Types 1000 to 1004 set the contact's status message, type 26 hands the
                        // bytes after the text to PluginMessage.parse, and other types are
                        // ignored.
                        if (1000 <= messageType && messageType <= 1004) {
                            IcqContact contact;

                            if ((contact = (IcqContact) this.session.getContact(scrName)) != null) {
                                contact.setStatusMessage(chatMsg);
                            }
                        } else if (messageType == 26) {
                            PluginMessage plugin;
                            if ((plugin = PluginMessage.parse(this.session, data, nameLen + 66 + chatSize, scrName)) != null) {
                                plugin.enqueue();
                            }
                        }
                    }
                } else if (7 == type) {
                    // Every exception in this branch is caught and the message dropped, so
                    // malformed data never reaches handleMessage's caller.
                    try {
                        byte data[], body[];

                        data           = snac.getData();
                        // The first 8 bytes form the cookie used at 335, then the channel word at
                        // 8 and the length-prefixed sender name at 10.
                        int msgChan    = ByteUtil.getWordBE(data, 8);
                        int nameLen    = ByteUtil.getByte(data, 10);
                        String scrName = StringUtil.decode(data, 11, nameLen);
                        int n4 = nameLen + 11;

                        // Skips one word after the name before the sender TLV count.
                        n4 += 2;

                        // skip the sender's TLVs
                        int tlvCount = ByteUtil.getWordBE(data, n4);
                        n4 += 2;
                        for (int i = 0; i < tlvCount; i++) {
                            n4 += 4 + ByteUtil.getTlvValue(data, n4).length;
                        }

                        int eType;
                        // Scans TLVs until type 2 or 5; body then holds that TLV's value, and n4
                        // points past it.
                        do {
                            body  = ByteUtil.getTlvValue(data, n4);
                            eType = ByteUtil.getWordBE(data, n4);
                            n4   += 4 + body.length;
                        } while (eType != 2 && eType != 5);

                        int pos = 0;
                        // Channel 1: the body's inner TLVs are scanned, and the last one of type
                        // 0x0101 becomes the text.
                        if (msgChan == 1) {
                            byte text[] = null;
                            while (pos < body.length) {
                                byte value[];
                                value = ByteUtil.getTlvValue(body, pos);
                                eType = ByteUtil.getWordBE(body, pos);
                                pos  += 4 + value.length;
                                switch (eType) {
                                case 0x0101:
                                    text = value;
                                    break;
                                }
                            }
                            if (text != null) {
                                // The text value starts with a charset word and a second word,
                                // hence the offset 4; a charset word of 2 selects charset 2, any
                                // other value charset 4.
                                int charset = 0x0002 == ByteUtil.getWordBE(text, 0)
                                    ? 2 : 4;
                                postNotice(scrName,
                                       StringUtil.decodeWithCharset(text, 4, text.length - 4, (byte) charset),
                                       false);
                            }
                            return;
                        }
                        if (msgChan == 2) {
                            // Only a leading word of 0 is handled; any other value reaches the
                            // return at the end of this channel.
                            if (ByteUtil.getWordBE(body, 0) == 0) {
                                pos += 2 + 8 + 16; // message type, cookie, capability
                                int requestNumber = -1;
                                byte internalIp[] = new byte[4];
                                byte externalIp[] = new byte[4];
                                byte extData[];
                                int tlvType;
                                // Walks TLVs, keeping addresses and the request number, until type
                                // 10001, whose value stays in extData for the parsing below.
                                do {
                                    extData = ByteUtil.getTlvValue(body, pos);
                                    switch (tlvType = ByteUtil.getWordBE(body, pos)) {
                                    case 0x0003:
                                        System.arraycopy(extData, 0, internalIp, 0, 4);
                                        break;
                                    case 0x0004:
                                        System.arraycopy(extData, 0, externalIp, 0, 4);
                                        break;
                                    case 0x0005:
                                        StringUtil.bytesToText(extData);
                                        break;
                                    case 0x000a:
                                        requestNumber = ByteUtil.getWordBE(extData, 0);
                                        break;
                                    default:
                                        break;
                                    }
                                    pos += 4 + extData.length;
                                } while (10001 != tlvType);
                                // Inside TLV 10001: status code word at 45, text length word at 51
                                // and text from 53; e.g. textLen 5 puts the trailer at 58.
                                int statusCode = ByteUtil.getWord(extData, 45, false);
                                // Only codes 1, 4, 26 and 1000 to 1004 go on; all others are
                                // dropped without an ack.
                                if (1 != statusCode && 4 != statusCode && 26 != statusCode
                                        && (statusCode < 1000 || statusCode > 1004)) {
                                    return;
                                }
                                int textLen;
                                byte text[] = new byte[textLen = ByteUtil.getWord(extData, 51, false)];
                                System.arraycopy(extData, 53, text, 0, textLen);
                                int offset = textLen + 53;
                                // Codes 26 and 1000 to 1004 are handled here and always return;
                                // codes 1 and 4 go on to the text path below.
                                if (1 != statusCode && 4 != statusCode) {
                                    if (statusCode == 26) {
                                        PluginMessage plugin;
                                        // A plugin recognised by PluginMessage.parse gets the
                                        // 8-byte message cookie as two DWords and is enqueued;
                                        // otherwise the plugin header is parsed inline.
                                        if ((plugin = PluginMessage.parse(this.session, extData, offset, scrName)) != null) {
                                            long cookie1, cookie2;
                                            cookie1 = ByteUtil.getDWordBE(data, 0);
                                            cookie2 = ByteUtil.getDWordBE(data, 4);
                                            plugin.cookieHigh = cookie1;
                                            plugin.cookieLow  = cookie2;
                                            plugin.enqueue();
                                            return;
                                        }
                                        // Plugin header layout: 20 skipped bytes, name length
                                        // DWord, name, 15 skipped bytes, body length DWord, body;
                                        // end points just past the body.
                                        int pluginStart = offset;
                                        offset += 20;
                                        int pluginNameLen = (int) ByteUtil.getDWord(extData, offset, false);
                                        offset += 4;
                                        String pluginName = StringUtil.decode(extData, offset, pluginNameLen);
                                        int p = offset + pluginNameLen;
                                        p += 15;
                                        int pluginBodyLen = (int) ByteUtil.getDWord(extData, p, false);
                                        p += 4;
                                        String pluginBody = StringUtil.decode(extData, p, pluginBodyLen);
                                        int end = p + pluginBodyLen;
                                        if ("Send Web Page Address (URL)".equals(pluginName)) {
                                            int separator = pluginBody.indexOf(254);
                                            String description = pluginBody;
                                            String url = "";
                                            if (-1 != separator) {
                                                description = pluginBody.substring(0, separator);
                                                url = pluginBody.substring(separator + 1);
                                            }
                                            postNotice(scrName, formatMessage(description, url), false);
                                            // Sized for a 67-byte header plus the name, followed
                                            // by the copied plugin section of pluginNameLen + 47 +
                                            // pluginBodyLen bytes written at 376.
                                            byte ack[] = new byte[nameLen + 11 + 2 + 51 + 3 + 20 + 4 + pluginNameLen + 19 + 4 + pluginBodyLen];
                                            // The ack reuses the first 10 bytes (cookie and
                                            // channel), the sender name and word 3, as every ack
                                            // built in this method does.
                                            System.arraycopy(data, 0, ack, 0, 10);
                                            ByteUtil.putByte(ack, 10, nameLen);
                                            byte nameBytes[];
                                            System.arraycopy(nameBytes = StringUtil.toBytes(scrName), 0, ack, 11, nameBytes.length);
                                            int n5 = 11 + nameBytes.length;
                                            ByteUtil.putWordBE(ack, n5, 3);
                                            n5 += 2;
                                            // The first 51 bytes of the 10001 value are echoed, so
                                            // the reply carries the same header fields the sender
                                            // used.
                                            System.arraycopy(extData, 0, ack, n5, 51);
                                            n5 += 51;
                                            // A word 1 written with the false flag, as the header
                                            // words are read, then a zero byte.
                                            ByteUtil.putWord(ack, n5, 1, false);
                                            n5 += 2;
                                            ByteUtil.putByte(ack, n5, 0);
                                            n5++;
                                            System.arraycopy(extData, pluginStart, ack, n5, pluginNameLen + 24 + 19 + 4 + pluginBodyLen);
                                            // Family 4, command 11: the same pair handled at the
                                            // family 4 command 11 branch above.
                                            forward(new SnacPacket(4, 11, 0L, ack));
                                            return;
                                        }
                                        // File offers with request number 2: port word after the
                                        // body, 4 skipped bytes, then a file name length word and
                                        // name.
                                        if ("File".equals(pluginName) && 2 == requestNumber) {
                                            String port = Integer.toString(ByteUtil.getWordBE(extData, end));
                                            end += 2;
                                            end += 2;
                                            int fileNameLen = ByteUtil.getWord(extData, end, false);
                                            end += 2;
                                            StringUtil.normalize(StringUtil.decode(extData, end, fileNameLen));
                                            // The TLV following 10001 replaces the external
                                            // address when its type is 4.
                                            byte next[] = ByteUtil.getTlvValue(body, pos);
                                            if (ByteUtil.getWordBE(body, pos) == 4) {
                                                System.arraycopy(next, 0, externalIp, 0, 4);
                                            }
                                            ClientInfo info = ((IcqContact) this.session.getContact(scrName)).getClientInfo();
                                            info.setInternalIp(externalIp);
                                            info.setExternalIp(externalIp);
                                            // The port round-trips through a decimal string and is
                                            // parsed back with 0 as fallback.
                                            info.setPort(ByteUtil.parseInt(port, 0));
                                            AppController.show("B3", new FileDialog(null));
                                        }
                                        return;
                                    }
                                    // Codes 1000 to 1004: a notification, then an auto-reply built
                                    // from setting string 7 with %TIME% replaced by the session's
                                    // login time, unless own status is 0, 32, 256 or 512.
                                    if (1000 <= statusCode && statusCode <= 1004) {
                                        Notifications.showFor(this.session, scrName, "m5");
                                        String reply = "";
                                        int ownStatus;
                                        if ((ownStatus = this.session.getOwnStatus()) != 0 && 32 != ownStatus
                                                && 256 != ownStatus && 512 != ownStatus) {
                                            reply = ByteUtil.replace(Settings.getString(7), "%TIME%", this.session.loginTime);
                                        }
                                        byte replyBytes[];
                                        // An empty encoded reply sends nothing; e.g. own status 0
                                        // leaves the reply empty, so no ack is sent.
                                        if ((replyBytes = StringUtil.encodeText(reply, false)).length < 1) {
                                            return;
                                        }
                                        // Holds the header, the 51 echoed bytes, a length word,
                                        // the reply and a trailing zero byte; the length word
                                        // counts that zero, e.g. 10 reply bytes give 11.
                                        byte ack[] = new byte[nameLen + 11 + 2 + 51 + 2 + replyBytes.length + 1];
                                        System.arraycopy(data, 0, ack, 0, 10);
                                        ByteUtil.putByte(ack, 10, nameLen);
                                        byte nameBytes[];
                                        System.arraycopy(nameBytes = StringUtil.toBytes(scrName), 0, ack, 11, nameBytes.length);
                                        int n5 = 11 + nameBytes.length;
                                        ByteUtil.putWordBE(ack, n5, 3);
                                        n5 += 2;
                                        System.arraycopy(extData, 0, ack, n5, 51);
                                        // Overwrites the word two bytes into the echoed header
                                        // with 0x800 after the copy, so the copy cannot undo it.
                                        ByteUtil.putWordBE(ack, n5 + 2, 0x800);
                                        n5 += 51;
                                        ByteUtil.putWord(ack, n5, replyBytes.length + 1, false);
                                        n5 += 2;
                                        System.arraycopy(replyBytes, 0, ack, n5, replyBytes.length);
                                        ByteUtil.putByte(ack, n5 + replyBytes.length, 0);
                                        forward(new SnacPacket(4, 11, 0L, ack));
                                    }
                                    return;
                                }
                                // Codes 1 and 4 with non-empty text are posted and acked; empty
                                // text returns without an ack.
                                if (text.length != 0) {
                                    if (1 == statusCode || 4 == statusCode) {
                                        // For these codes, 8 bytes after the text are skipped
                                        // before looking for the GUID trailer.
                                        offset += 8;
                                    }
                                    int charset = 3;
                                    int guidLen;
                                    // Charset 1 is chosen only when a length DWord of 38 is
                                    // followed by exactly that GUID string; otherwise charset 3 is
                                    // used.
                                    if (extData.length >= offset + 4
                                            && (guidLen = (int) ByteUtil.getDWord(extData, offset, false)) == 38
                                            && "{0946134E-4C7F-11D1-8222-444553540000}".equals(StringUtil.decode(extData, offset + 4, guidLen))) {
                                        charset = 1;
                                    }
                                    // Code 4 is split at the first byte 254; without it the whole
                                    // text goes through bytesToText and the charset is unused.
                                    if (statusCode != 1) {
                                        int separator = -1;
                                        for (int i = 0; i < text.length; i++) {
                                            if ((text[i] & 0xff) == 254) {
                                                separator = i;
                                                break;
                                            }
                                        }
                                        String url = "";
                                        String subject;
                                        if (-1 == separator) {
                                            subject = StringUtil.bytesToText(text);
                                        } else {
                                            subject = StringUtil.decodeWithCharset(text, 0, separator, (byte) charset);
                                            url = StringUtil.decodeWithCharset(text, separator + 1, text.length - separator - 1, (byte) charset);
                                        }
                                        postNotice(scrName, formatMessage(subject, url), false);
                                    } else {
                                        postNotice(scrName, StringUtil.bytesToText(text), false);
                                    }
                                    // Ack of nameLen + 67 bytes: the same header as the other
                                    // acks, ending with word 1 and a zero byte.
                                    byte ack[] = new byte[nameLen + 11 + 2 + 51 + 3];
                                    System.arraycopy(data, 0, ack, 0, 10);
                                    ByteUtil.putByte(ack, 10, nameLen);
                                    byte nameBytes[];
                                    System.arraycopy(nameBytes = StringUtil.toBytes(scrName), 0, ack, 11, nameBytes.length);
                                    int n5 = 11 + nameBytes.length;
                                    ByteUtil.putWordBE(ack, n5, 3);
                                    n5 += 2;
                                    System.arraycopy(extData, 0, ack, n5, 51);
                                    n5 += 51;
                                    ByteUtil.putWord(ack, n5, 1, false);
                                    n5 += 2;
                                    ByteUtil.putByte(ack, n5, 0);
                                    forward(new SnacPacket(4, 11, 0L, ack));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        int statusCode;
                        // Channel 4: status word at 4 and text length at 6 read with the false
                        // flag, text from 8; only codes 1 and 4 post anything.
                        if (msgChan == 4 && ((statusCode = ByteUtil.getWord(body, 4, false)) == 1 || statusCode == 4)) {
                            String message = StringUtil.decode(body, 8, ByteUtil.getWord(body, 6, false));
                            if (statusCode == 1) {
                                postNotice(scrName, message, false);
                                return;
                            }
                            if (statusCode == 4) {
                                // As on the other paths, char 254 splits subject from URL, and
                                // without it the URL is empty.
                                int separator = message.indexOf(254);
                                String subject = message;
                                String url = "";
                                if (-1 != separator) {
                                    subject = message.substring(0, separator);
                                    url = message.substring(separator + 1);
                                }
                                postNotice(scrName, formatMessage(subject, url), false);
                                return;
                            }
                        }
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                } else if (0x14 == type /* 20 */) {
                    byte data[]; int u, n;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 10);
                    String screenName = StringUtil.decode(data, 11, u);
                    n    = ByteUtil.getWordBE(data, u + 11);
                    
                    // Typing is tracked only when setting int 88 is positive; unknown senders are
                    // dropped when flag 158 is set, otherwise they are added with the screen name
                    // as both name and id.
                    if (Settings.getInt(88) > 0) {
                        boolean typing = 2 == n;
                        Socket contact = this.session.getContact(screenName);
                        if (contact == null) {
                            if (Settings.getFlag(158)) {
                                return;
                            }
                            contact = this.session.createContact(screenName, screenName);
                            this.session.addContact(contact);
                        }
                        // Covers a null returned by createContact.
                        if (contact == null) {
                            return;
                        }
                        contact.setTyping(typing);
                        ContactListUi.getInstance().typingChanged(contact, typing);
                    }
                }
            } else if (0x13 == category) {
                if (0x1c == type /* 28 */) {
                    byte data[]; int u;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, u);
                    // Command 28 carries only a length-prefixed name and becomes notice kind 1
                    // with no reason.
                    SystemNotice notice = new SystemNotice(this.session, 1, screenName, false, null);
                    this.session.processEvent(notice);
                } else if (0x15 == type /* 21 */) {
                    byte data[]; int u, n, pos;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, u);
                    pos  = u + 1;
                    n    = ByteUtil.getWordBE(data, pos);
                    pos += 2;
                    String reason = StringUtil.decode(data, pos, n);
                    // Command 21: name, then a length-prefixed reason, raised as notice kind 7
                    // with true.
                    this.session.processEvent(new SystemNotice(this.session, 7, screenName, true, reason));
                } else if (0x19 == type /* 25 */) {
                    byte data[]; int u, n, pos;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, u);
                    pos  = u + 1;
                    n    = ByteUtil.getWordBE(data, pos);
                    pos += 2;
                    String reason = StringUtil.decode(data, pos, n);
                    // Command 25 has the same layout as command 21 but is raised as notice kind 3
                    // with false.
                    this.session.processEvent(new SystemNotice(this.session, 3, screenName, false, reason));
                } else if (0x1b == type /* 27 */) {
                    byte data[]; int u, pos;
                    data = snac.getData();
                    u    = ByteUtil.getByte(data, 0);
                    String screenName = StringUtil.decode(data, 1, u);
                    pos  = u + 1;
                    // Command 27: the byte after the name grants only when it equals 1.
                    boolean granted = 1 == ByteUtil.getByte(data, pos);
                    pos++;
                    String reason = null;
                    // The reason is optional; if reading it fails, it stays null and the notice is
                    // still raised.
                    try {
                        // length word followed by the text
                        reason = StringUtil.decode(data, pos + 2, ByteUtil.getWordBE(data, pos));
                    } catch (Exception ignored) {}
                    this.session.processEvent(new SystemNotice(this.session, 2, screenName, granted, reason));
                }
            }
        }
    }

    /**
     * Both parts are normalized first; with an empty URL only the description is returned,
     * otherwise the localized url label, ": ", the URL, a newline and the description, e.g. label
     * + ": u\nd".
     */
    private static String formatMessage(String description, String url) {
        url = StringUtil.normalize(url);
        description = StringUtil.normalize(description);
        if (StringUtil.isEmpty(url)) {
            return description;
        }
        return new StringBuffer().append(Lang.getString("url")).append(": ").append(url).append("\n").append(description).toString();
    }

    /**
     * Empty text is dropped before normalization; the timestamp is taken from ByteUtil.currentTime
     * when the notice is posted, not from the packet.
     */
    private void postNotice(String scrName, String msg, boolean broadcast) {
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        msg = StringUtil.normalize(msg);
        TextMessage message;
        long time = ByteUtil.currentTime();
        message = new TextMessage(scrName, this.session, time, msg, broadcast);
        this.session.addMessage(message);
    }
}
