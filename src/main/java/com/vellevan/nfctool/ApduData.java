/*
 * Wraps the raw bytes of an ISO-DEP card exchange. ApduData keeps a non-null byte array and prints
 * it as upper-case hex, and ApduResponse reads its last two bytes as a status word. IsoChannel
 * sends commands through EncryptUtil and wraps every reply in an ApduResponse, so callers always
 * get an object back even when the reply is null or too short. The channel must be opened before
 * commands are sent and closed afterwards.
 */
package com.vellevan.nfctool;

import android.nfc.tech.IsoDep;

import com.vellevan.util.EncryptUtil;

/**
 * Base class for ApduResponse and RawApdu
 *
 */
public class ApduData {

    /**
     * Used in place of a null array, so toString and the subclasses never dereference null. The
     * array is shared and mutable, so writing into it would change every instance that holds it.
     */
    public final static byte[] ZERO_BYTES = {0};

    protected byte[] data;

    protected ApduData(byte[] data) {
        this.data = data != null ? data : ZERO_BYTES;
        int length = this.data.length;
    }

    @Override
    public String toString() {
        return HexUtil.toHex(data, data.length);
    }

    public final static class ApduResponse extends ApduData {

        public final static byte[] EMPTY = new byte[0];
        /**
         * Used in place of a null or one-byte reply, so getStatusWord always has two bytes to read
         * and isSuccess returns false.
         */
        public final static byte[] ERROR_SW = {(byte) 111, (byte) 0};

        public ApduResponse(final byte[] data) {
            super(data == null || data.length < 2 ? ERROR_SW : data);
        }

        public short getStatusWord() {
            // Joins the final two bytes big-endian. The & 255 stops the low byte from
            // sign-extending, so bytes 0x90 0x00 give 0x9000, which as a short is -28672.
            return (short) (data[data.length - 2] << 8 | data[data.length - 1] & 255);
        }

        public boolean isSuccess() {
            // -28672 is 0x9000 as a signed short, the same value CardReader also checks as the hex
            // suffix "9000".
            return hasStatus((short) -28672);
        }

        public boolean hasStatus(short status) {
            return getStatusWord() == status;
        }
    }

    public static final class IsoChannel {

        private final IsoDep isoDep;
        private RawApdu rawApdu;

        public IsoChannel(IsoDep isoDep) {
            this.isoDep = isoDep;
            // The IsoDep must be non-null, because getTag is called during construction.
            this.rawApdu = new RawApdu(isoDep.getTag().getId());
        }

        public ApduResponse transceiveHex(String apduHex) {
            // fromHex removes spaces first, and an odd trailing digit is dropped.
            byte[] command = HexUtil.fromHex(apduHex);
            byte[] data = EncryptUtil.transceive(isoDep, command);
            return new ApduResponse(data);
        }

        public ApduResponse generateCryptogram(ApduSession session) {

            // Passes the session's 9F38 value and all collected tags, so the session must already
            // hold the terminal data that CardReader appends.
            byte[] data = EncryptUtil.getProcessingOptions(session.findValueWithTag("9F38"), session.getTags(), isoDep);

            return new ApduResponse(data);
        }

        public ApduResponse readRecord(int afl_id) {
            // Moves the id into the upper five bits and sets bit 2. For example, afl_id 1 gives
            // 0x0C.
            byte[] data = EncryptUtil.readRecord(isoDep, (byte) (afl_id << 3 | 4));
            return new ApduResponse(data);
        }

        public ApduResponse transmit(byte[] command) {
            byte[] data = EncryptUtil.selectByName(isoDep, command, command.length);
            return new ApduResponse(data);
        }

        public ApduResponse readFileData() {
            byte[] data = EncryptUtil.selectPpse(isoDep, 14);
            return new ApduResponse(data);
        }

        /**
         * 连接卡片
         */
        public String open() {
            // Returns "ok" only when connect returns 0. Callers compare against "ok", so any other
            // text, including an exception's text, counts as failure.
            try {
                int res = EncryptUtil.connect(isoDep);
                if (res == 0) {
                    return "ok";
                } else {
                    return "faile";
                }
            } catch (Exception ex) {
                return ex.toString() + ":" + ex.getMessage();
            }
        }

        /**
         * 断开卡片
         */
        public String close() {
            // Returns "ok" only when close returns 0, otherwise a failure word or the exception's
            // text. CardReader does not look at the result.
            try {
                int res = EncryptUtil.close(isoDep);
                if (res == 0) {
                    return "ok";
                } else {
                    return "failed";
                }
            } catch (Exception ex) {
                return ex.toString() + ":" + ex.getMessage();
            }
        }
    }

    public final static class RawApdu extends ApduData {

        public RawApdu(byte[] data) {
            super(data);
        }
    }

}
