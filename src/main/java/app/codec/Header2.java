/*
 * Holds a four-character tag with size, version, sample, flag, CRC fields.
 */
package app.codec;

final class Header2
{
   char [] tag = new char[4];     
   long size;
   short version;
   long totalSamples;
   long blockIndex;
   long blockSamples;
   long flags;
   long crc;
   int length = 0;

}
