/*
 * Plain field holder that each DecodeContext creates in its constructor.
 */
package app.codec;

final class Header {
    int kind;
    int size;
    int count;
    long offset;
    long limit;
    int bufferPos;
    long bytesRead;
    long sampleRate;
}
