/*
 * Reads a bitstream bit by bit, low bit of each byte first, from a byte array or from a
 * DataInputStream that is refilled in chunks of up to BUFAPT_SIZE bytes. create places the cursor
 * so that the first readBit loads the first byte, readBit calls fillBuffer when a chunk is used
 * up, and readBits gathers several bits into one value.
 */
package app.codec;

import java.io.DataInputStream;

final class BitReader{

  /**
   * The cursor lives in the buffer's fields. bitBuffer counts the bits left in the current byte,
   * and bytesTotal holds that byte shifted so its next bit sits at bit 0. bufferLen is the byte
   * index and flags counts the bytes used in the chunk. The bit read is returned in bufferPos as 0
   * or 1.
   */
  static InputBuffer readBit(InputBuffer  inputBuffer) {
    if (inputBuffer.bitBuffer > 0) {
      inputBuffer.bitBuffer--;
    }
    else {
      inputBuffer.flags++;
      inputBuffer.bufferLen++;
      inputBuffer.bitBuffer = 7;
      if (inputBuffer.flags == inputBuffer.length) {
        inputBuffer = fillBuffer(inputBuffer);
      }
      inputBuffer.bytesTotal = (inputBuffer.buffer[inputBuffer.bufferLen] & 0xFF);
    }
    if((inputBuffer.bytesTotal & 1) > 0)
    {
      inputBuffer.bytesTotal >>= 1;
      inputBuffer.bufferPos = 1;
      return inputBuffer;
    }
    inputBuffer.bytesTotal >>= 1;
    inputBuffer.bufferPos = 0;
    return inputBuffer;
  }

  /**
   * Returns the next count bits (up to 32) as an unsigned value, the first bit read in bit 0.
   */
  static long readBits(int count, InputBuffer inputBuffer) {
    long value = 0;
    for (int i = 0; i < count; i++) {
      value |= (long) readBit(inputBuffer).bufferPos << i;
    }
    return value;
  }

  /**
   * With allocBuffer nonzero, flags starts at length - 1, so the first readBit calls fillBuffer.
   * Otherwise both cursors start at -1, so reading begins at buffer[0].
   */
  static InputBuffer create(byte[] buffer, short bufferLen, short length,
                      DataInputStream input, long bytesRead ,int allocBuffer) {
    InputBuffer inputBuffer = new InputBuffer();
    inputBuffer.buffer = buffer;
    inputBuffer.bufferLen = bufferLen;
    inputBuffer.length = length;
    inputBuffer.bytesTotal = 0;
    inputBuffer.bitBuffer = 0;
    if (allocBuffer != 0) {
      inputBuffer.flags = (short) (inputBuffer.length - 1);
      inputBuffer.bytesRead = bytesRead;
      inputBuffer.input = input;
    }
    else {
      inputBuffer.bufferLen = (short) - 1;
      inputBuffer.flags     = (short) - 1;
    }
    return inputBuffer;
  }

  /**
   * Reads at most min(BUFAPT_SIZE, bytesRead) bytes into a new array and lowers bytesRead by the
   * count read. Once that budget is spent or a read fails, bitsLeft is set and the buffer is
   * filled with 0xFF, so every later bit reads as 1.
   */
  static InputBuffer fillBuffer(InputBuffer inputBuffer) {
    long read=0;

    if (inputBuffer.bytesRead > 0) {
      int toRead = BitReader.BUFAPT_SIZE;
      if (toRead > inputBuffer.bytesRead) {
        toRead = (int) inputBuffer.bytesRead;
      }
      try {
        byte[] buf = new byte[BitReader.BUFAPT_SIZE];
        read = inputBuffer.input.read(buf,0, toRead);
        inputBuffer.bufferLen = 0;
        inputBuffer.buffer = buf;
      }
      catch (Exception e) {
        System.err.println("Big error while reading file: " + e);
        read = 0;
      }
      if (read > 0) {
        // all ok read the buffer from the source
        inputBuffer.length = (short) (read);
        inputBuffer.bytesRead -= read;
      }
      else {
        // set end of the buffer, let it to have boolean on
        for (int i=0; i < inputBuffer.length - inputBuffer.bufferLen; i++) {
          inputBuffer.buffer[i] = (byte)0xFF;
        }
        inputBuffer.bitsLeft = 1;
      }
    }
    else {
      // set end of the buffer, let it to have boolean on
      inputBuffer.bitsLeft = 1;
    }

    if (inputBuffer.bitsLeft > 0) {
      for (int i=0; i < inputBuffer.length; i++) {
        inputBuffer.buffer[i] = (byte)0xff;
      }
    }
    inputBuffer.flags = 0;
    inputBuffer.bufferLen = 0;
    return inputBuffer;
  }

  final static int BUFAPT_SIZE = 1024;

}
