/*
 * Holds a growable byte array that wraps card data and response bytes. Each append or add copies
 * the old contents into a new array one element larger (or larger by the added length), so every
 * growth step costs a full copy. A null buffer is treated as empty by the length, hex and string
 * methods, and by the growth methods, which first replace it with an empty array. Hex and text
 * rendering are delegated to BytesUtil.
 */
package com.bp.nfc.card;

import java.util.Arrays;

public class ByteBuffer {

    private byte[] buffer;


    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array show
     * through this object until a growth method swaps in a new one.
     */
    public ByteBuffer (byte[] buffer) {
        this.buffer = buffer;
    }


    /**
     * Copies only the first length bytes, so length must not exceed the source array's size or
     * arraycopy throws.
     */
    public ByteBuffer (byte[] buffer, int length) {
        this.buffer = new byte[length];
        System.arraycopy(buffer, 0, this.buffer, 0, length);
    }


    public ByteBuffer (char[] buffer, int length) {
        // The byte count is set by the platform default charset, so non-ASCII chars can yield more
        // bytes than length.
        this.buffer = new String(buffer).substring(0, length).getBytes();
    }


    /**
     * Returns an independent copy of the range; offset plus length must stay within the current
     * buffer.
     */
    public ByteBuffer slice(int offset, int length) {
        byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        return new ByteBuffer(data);
    }

    /**
     * append
     * 将bytes字节流添加到当前bytes字节流之后
     */
    public void append(ByteBuffer bytes) {

        // A null or empty argument leaves this buffer untouched, including leaving a null buffer
        // null.
        if((bytes == null) || (bytes.getLength() == 0)) {
            return;
        }

        if(buffer == null) {
            buffer = new byte[0];
        }

        byte[] tempbytes = new byte[buffer.length];
        System.arraycopy(buffer, 0, tempbytes, 0, buffer.length);
        buffer = new byte[tempbytes.length + bytes.getLength()];
        System.arraycopy(tempbytes, 0, buffer, 0, tempbytes.length);
        System.arraycopy(bytes.getBuffer(), 0, buffer, tempbytes.length, bytes.getLength());
    }

    /**
     * Adds one byte at the end by reallocating, so n calls cost n full copies.
     */
    public void add(byte oneChar) {
        if(buffer == null) {
            buffer = new byte[0];
        }

        byte[] tempbytes = new byte[buffer.length];
        System.arraycopy(buffer, 0, tempbytes, 0, buffer.length);

        buffer = new byte[tempbytes.length + 1];
        System.arraycopy(tempbytes, 0, buffer, 0, tempbytes.length);
        buffer[buffer.length - 1] = oneChar;
    }

    /**
     * Writes the short big-endian, for example 0x1234 becomes 0x12 then 0x34.
     */
    public void add(short twoBytes) {
        if(buffer == null) {
            buffer = new byte[0];
        }

        byte[] tempbytes = new byte[buffer.length];
        System.arraycopy(buffer, 0, tempbytes, 0, buffer.length);

        buffer = new byte[tempbytes.length + 2];
        System.arraycopy(tempbytes, 0, buffer, 0, tempbytes.length);
        buffer[buffer.length - 2] = (byte)((twoBytes >> 8) & 0xFF);
        buffer[buffer.length - 1] = (byte)(twoBytes & 0xFF);
    }

    /**
     * Same growth as append but takes a raw array; null or empty input is ignored.
     */
    public void appendBytes(byte[] bytes) {
        if((bytes == null) || (bytes.length == 0)) {
            return;
        }

        if(buffer == null) {
            buffer = new byte[0];
        }

        byte[] tempbytes = new byte[buffer.length];
        System.arraycopy(buffer, 0, tempbytes, 0, buffer.length);

        buffer = new byte[tempbytes.length + bytes.length];
        System.arraycopy(tempbytes, 0, buffer, 0, tempbytes.length);
        System.arraycopy(bytes, 0, buffer, tempbytes.length, bytes.length);
    }

    public boolean contentEquals(byte[] content) {
        // Compares contents with Arrays.equals, so a null buffer matches only a null argument.
        return Arrays.equals(buffer, content);
    }

    public byte[] getBuffer() {
        // Hands out the internal array itself, so callers' writes change this buffer.
        return buffer;
    }

    public int getLength() {
        return buffer != null ? buffer.length : 0;
    }

    public String toHexString() {
        return buffer == null ? "" : BytesUtil.bytesToHex(buffer);
    }

    @Override
    public String toString() {
        return buffer == null ? "" : BytesUtil.bytesToString(buffer);
    }
}
