package unnamed;

public final class TaggedRecord extends Packet {
    private String recordName;
    public String recordValue;
    public byte[] recordData;
    private int errorCode;
    private String errorText;

    private TaggedRecord(String name, String value, byte[] data) {
        recordName = name;
        recordValue = value;
        recordData = new byte[data.length];
        System.arraycopy(data, 0, recordData, 0, data.length);
        errorCode = -1;
        errorText = null;
    }

    private TaggedRecord(int errCode, String errText) {
        recordName = null;
        recordValue = null;
        recordData = null;
        errorCode = errCode;
        errorText = errText;
    }

    private TaggedRecord(byte flag) {
        recordName = null;
        recordValue = null;
        recordData = null;
        errorCode = -1;
        errorText = null;
    }

    public TaggedRecord() {
        this((byte) 0);
    }

    public final int getKind() {
        if (recordName != null) return 1;
        return errorCode >= 0 ? 2 : 3;
    }

    public final int getErrorCode() {
        if (getKind() != 2) return -1;
        return errorCode;
    }

    public final byte[] toBytes() {
        int size = 6;
        if (getKind() == 1) {
            size += 4 + recordName.length() + 4 + recordValue.length() + 4 + recordData.length;
        } else if (getKind() == 2) {
            size += 6 + 4 + errorText.length();
        }
        
        final byte[] buf = new byte[size];
        ByteUtil.putByte(buf, 0, 42);
        ByteUtil.putByte(buf, 1, 4);
        ByteUtil.putWordBE(buf, 2, Packet.nextSequence());
        ByteUtil.putWordBE(buf, 4, size - 6);
        
        if (getKind() == 1) {
            ByteUtil.putWordBE(buf, 6, 1);
            ByteUtil.putWordBE(buf, 8, recordName.length());
            final byte[] nameBytes = StringUtil.toBytes(recordName);
            System.arraycopy(nameBytes, 0, buf, 10, nameBytes.length);
            int offset = 6 + 4 + nameBytes.length;
            
            ByteUtil.putWordBE(buf, offset, 5);
            ByteUtil.putWordBE(buf, offset + 2, recordValue.length());
            final byte[] valueBytes = StringUtil.toBytes(recordValue);
            System.arraycopy(valueBytes, 0, buf, offset + 4, valueBytes.length);
            offset += 4 + valueBytes.length;
            
            ByteUtil.putWordBE(buf, offset, 6);
            ByteUtil.putWordBE(buf, offset + 2, recordData.length);
            System.arraycopy(recordData, 0, buf, offset + 4, recordData.length);
        } else if (getKind() == 2) {
            ByteUtil.putWordBE(buf, 6, 4);
            final byte[] textBytes = StringUtil.toBytes(errorText);
            ByteUtil.putWordBE(buf, 8, textBytes.length);
            System.arraycopy(textBytes, 0, buf, 10, textBytes.length);
            final int offset = 6 + 4 + textBytes.length;
            
            ByteUtil.putWordBE(buf, offset, 8);
            ByteUtil.putWordBE(buf, offset + 2, 2);
            ByteUtil.putWordBE(buf, offset + 4, errorCode);
        }
        
        return buf;
    }

    public static Packet fromBytes(byte[] data, int offset, int length) throws ProtocolException {
        String name = null;
        String value = null;
        byte[] data2 = null;
        int errCode = -1;
        String errText = null;
        
        int pos = offset + 6;
        while (pos < offset + length) {
            byte[] item = ByteUtil.getTlvValue(data, pos);
            if (item == null) throw new ProtocolException(135, 0, (byte) 0);
            
            final int tag = ByteUtil.getWordBE(data, pos);
            pos += 4 + item.length;
            
            switch (tag) {
                case 1: name = StringUtil.bytesToText(item); break;
                case 4:
                case 11: errText = StringUtil.bytesToText(item); break;
                case 5: value = StringUtil.bytesToText(item); break;
                case 6: data2 = item; break;
                case 8:
                case 9: errCode = ByteUtil.getWordBE(item, 0); break;
            }
        }
        
        if (name == null && value == null && data2 == null && errCode == -1 && errText == null) {
            return new TaggedRecord((byte) 0);
        } else if (name != null && value != null && data2 != null && errCode == -1 && errText == null) {
            return new TaggedRecord(name, value, data2);
        } else if (value == null && data2 == null && errCode != -1 && errText != null) {
            return new TaggedRecord(errCode, errText);
        } else {
            throw new ProtocolException(135, 2, (byte) 0);
        }
    }
}
