/*
 * One packet for decode: type, payload bytes, their length, status.
 */
package app.codec;

final class Packet
{
   int length;
   short type;
   byte [] data;
   int status = 0;
}
