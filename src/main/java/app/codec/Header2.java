package app.codec;

/**
 * Plain header record: a four-character tag and numeric fields, with length starting at zero.
 */
final class Header2
{
   char [] tag = new char[4];     
   long size;
   short type;
   long startPos;
   long endPos;
   long sampleRate;
   long flags;
   long mask;
   int length = 0;

}
