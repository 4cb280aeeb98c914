/*
 * Tags a byte type onto either an in-memory output stream to write into or an input stream over
 * given bytes.
 */
package app.house;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer {

    public byte type;
    private ByteArrayOutputStream outBuffer;
    private DataOutputStream output;
    private ByteArrayInputStream inBuffer;
    private DataInputStream input;

    public DataBuffer() {
        // Both streams stay null, so only the type field is usable.
        outBuffer = null;
        output = null;
        inBuffer = null;
        input = null;
    }

    public DataBuffer(byte type) {
        outBuffer = null;
        output = null;
        inBuffer = null;
        input = null;
        this.type = type;
        // Write mode: getInput stays null and toByteArray returns everything written so far.
        outBuffer = new ByteArrayOutputStream();
        output = new DataOutputStream(outBuffer);
    }

    public DataBuffer(byte type, byte[] data) {
        outBuffer = null;
        output = null;
        inBuffer = null;
        input = null;
        this.type = type;
        // Read mode: getOutput stays null and outBuffer, which toByteArray needs, stays null too.
        inBuffer = new ByteArrayInputStream(data);
        input = new DataInputStream(inBuffer);
    }

    public final byte[] toByteArray() {
        return outBuffer.toByteArray();
    }

    public final DataInputStream getInput() {
        return input;
    }

    public final DataOutputStream getOutput() {
        return output;
    }

    public final void close() {
        // Closes whichever streams exist and discards any IOException.
        try {
            if (input != null) {
                input.close();
            }
            if (output == null) {
                return;
            }
            output.close();
        } catch (IOException ex) {
        }
    }
}
