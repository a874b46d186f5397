/*
 * Holds a byte array together with an int size, both stored as given.
 */
package ru.tallerex.aeromik.rc;

public class Chunk {
    byte [] buf;
    int size;
    public Chunk(byte[] buf, int size) {
        this.buf = buf;
        this.size = size;
    }
}
