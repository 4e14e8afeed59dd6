package com.lanmera.io;

import java.io.UnsupportedEncodingException;

/**
 * WARNING: This class is not thread-safe.
 * For the sake of speed, no synchronization is performed on shared data.
 */
public class UnsafeByteSequence {

    private byte buf[];
    private int count;

    /**
     * Creates a new byte sequence with the given initial buffer capacity,
     * though its size increases if necessary.
     */
    public UnsafeByteSequence(int size) {
        buf = new byte[size];
    }
    
    /**
     * Returns the current number of bytes in this object.
     *
     * @return     the current number of bytes in this object.
     */
    public int size() {
        return count;
    }

    /**
     * Keeps the current buffer and capacity and only resets the length, so the buffer is reused.
     */
    public void rewind() {
    	count = 0;
    }
    
    /**
     * Writes the specified byte to this byte sequence.
     *
     * @param   b   the byte to be written.
     */
    public void write(int b) {
    	if (count == buf.length) {
    		byte[] tmp = new byte[count * 2];
    		System.arraycopy(buf, 0, tmp, 0, count);
    		buf = tmp;
    	}
    	buf[count++] = (byte)b;
    }
    
    public void write(byte b[], int off, int len) {
        // Grows at or above capacity, to double the needed size: count 10, len 6, capacity 16
        // gives a 32-byte buffer.
        if ((count + len) >= buf.length) {
        	byte[] tmp = new byte[(count + len) * 2];
        	System.arraycopy(buf, 0, tmp, 0, count);
        	buf = tmp;
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }
    
    public byte[] toByteArray() {
    	// When the buffer is exactly full, this returns the backing array itself, not a copy.
    	if (count == buf.length)
    		return buf;
        byte newbuf[] = new byte[count];
        System.arraycopy(buf, 0, newbuf, 0, count);
        return newbuf;
    }

    public String toString(String sCodeName) {
        try {
            return new String(buf, 0, count, sCodeName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(buf, 0, count);
        }
    }
}
