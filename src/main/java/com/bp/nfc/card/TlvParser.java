/*
 * Walks a byte array of tag-length-value records and stores each primitive tag and its value as
 * strings in the caller's map. Records whose first tag byte has bit 0x20 set are not stored; the
 * parser recurses into their content with the same map. Tag and value strings come from
 * Codec.decode and are upper-cased, so a repeated tag overwrites the earlier entry. wrapWithLength
 * builds the reverse: a length header of one, two or three bytes followed by the data.
 */
package com.bp.nfc.card;

import java.util.Map;

public class TlvParser {

    /**
     * Loops until it lands exactly on offset plus len, so lengths that do not sum to len can index
     * past the array.
     */
    public static int parseTlv(byte[] raw, int offset, int len, Map<String, String> tlvs) {
        byte[] b = raw;
        int it = offset;
        int itMax = offset + len;

        String logStr = "parseTLVStr bytes:" + Codec.dump(b);
        BytesUtil.log(logStr);
        String logStr1 = "parseTLVStr offset:" + offset;
        BytesUtil.log(logStr1);
        String logStr2 = "parseTLVStr len:" + len;
        BytesUtil.log(logStr2);

        while(it != itMax) {
            int length = 0;
            // Bit 0x20 selects the nested case: only the header is consumed here, then the body is
            // parsed recursively.
            if((b[it] & 32) == 32) {
                // A first tag byte whose low five bits are all set is treated as a two-byte tag.
                int tempitlen = isConstructedTag(b[it])?2:1;
                // 0x81 means the next byte is the length, 0x82 means the next two bytes are the
                // length big-endian; for example 0x82 0x01 0x2C gives 300.
                if((b[it + tempitlen] + 256) % 256 == 129) {
                    length = byteToInt(b[it + tempitlen + 1]);
                    tempitlen += 2;
                } else if((b[it + tempitlen] + 256) % 256 == 130) {
                    length = byteToInt(b[it + tempitlen + 1]) * 256 + byteToInt(b[it + tempitlen + 2]);
                    tempitlen += 3;
                } else if((b[it + tempitlen] + 256) % 256 <= 128 && (b[it + tempitlen] + 256) % 256>= 0) {
                    length = b[it + tempitlen];
                    tempitlen += 1;
                } else {
                    BytesUtil.log("parseTLVStr error1");
                }
                parseTlv(b, it + tempitlen, length, tlvs);
                // Skips the header and the whole nested body, since the recursion already stored
                // its tags.
                it = it + tempitlen + length;
            } else {
                String sTag;
                int ilen;
                if(isConstructedTag(b[it])) {
                    sTag = Codec.decode(b, it, 2);
                    if((b[it + 2] + 256) % 256 == 129) {
                        length = byteToInt(b[it + 3]);
                        ilen = 3;
                    } else if((b[it + 2] + 256) % 256 == 130) {
                        length = byteToInt(b[it + 3]) * 256 + byteToInt(b[it + 4]);
                        ilen = 4;
                    } else if((b[it + 2] + 256) % 256 >128 || (b[it + 2] + 256) % 256 < 0) {
                        BytesUtil.log("parseTLVStr error2");
                        ilen = 1;
                    } else {
                        length = b[it + 2];
                        ilen = 2;
                    }
                } else {
                    sTag = Codec.decode(b, it, 1);
                    // These tests are bit masks rather than equality, so any length byte with bits
                    // 0x81 set takes the one-byte-length path.
                    if((b[it + 1] & 129) == 129) {
                        length = byteToInt(b[it + 2]);
                        ilen = 2;
                    } else if((b[it + 1] & 130) == 130){
                        length = byteToInt(b[it + 2]) * 256 + byteToInt(b[it + 3]);
                        ilen = 3;
                    } else if((b[it + 1] + 256) % 256 <= 127 && (b[it + 1] + 256) % 256>= 0) {
                        length = (b[it + 1] + 256) % 256;
                        ilen = 1;
                    } else {
                        BytesUtil.log("parseTLVStr error33");
                        ilen = 0;
                    }
                }

                // ilen counts the length field plus any second tag byte, and the extra 1 is the
                // first tag byte; for tag 0x5A with length 0x08, the value starts at it + 2 and is
                // 8 bytes long.
                String sValue = Codec.decode(b, it + ilen + 1, length).toUpperCase();
                sTag = sTag.toUpperCase();
                tlvs.put(sTag, sValue);
                String logStr4 = "key:" + sTag;
                BytesUtil.log(logStr4);
                String logStr5 = "value:" + sValue;
                BytesUtil.log(logStr5);

                it = it + ilen + 1 + length;
            }
        }

        // Always returns 1; results are reported only through the map.
        return 1;
    }

    private static boolean isConstructedTag(byte tag) {
        return (tag & 31) == 31;
    }

    public static int byteToInt(byte value){
        int i = value;
        // Turns a signed byte into 0..255; for example (byte)0x90 is -112, masked to 16, plus 128
        // gives 144.
        if ((i & 0x80) == 0x80) {
            i = (i&0x7f) + 128;
        }
        return i;
    }

    public static byte[] wrapWithLength(byte[] data, int offset, int length) {
        byte[] dataWithLength;
        // Up to 127 uses a single length byte; 128 to 255 use 0x81 and one byte; larger values use
        // 0x82 and two bytes, for example 300 gives 0x82 0x01 0x2C.
        if (length <= 0x7f) {
            dataWithLength = new byte[length + 1];
            dataWithLength[0] = (byte) length;
            System.arraycopy(data, offset, dataWithLength, 1, length);
        } else if (length <= 0xff) {
            dataWithLength = new byte[length + 2];
            dataWithLength[0] = (byte) 0x81;
            dataWithLength[1] = (byte) length;
            System.arraycopy(data, offset, dataWithLength, 2, length);
        } else {
            // Only the low 16 bits of length are written, while arraycopy still copies the full
            // length.
            dataWithLength = new byte[length + 3];
            dataWithLength[0] = (byte) 0x82;
            dataWithLength[1] = (byte) (length >> 8);
            dataWithLength[2] = (byte) (length & 0xff);
            System.arraycopy(data, offset, dataWithLength, 3, length);
        }

        return dataWithLength;
    }
}
