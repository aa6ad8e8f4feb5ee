/*
 * Plain field holder pairing a DataInputStream with its own 1024-byte buffer, position and
 * counters.
 */
package app.codec;

import java.io.DataInputStream;

final class InputBuffer {
    short length;
    short flags;

    long bytesRead;
    long bytesTotal;

    int bitsLeft;
    int bitBuffer;

    DataInputStream input;

    int bufferPos = 0;
    byte buffer[] = new byte[1024];
    int bufferLen = 0;
}
