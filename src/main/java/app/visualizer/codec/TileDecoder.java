package app.visualizer.codec;

import java.awt.Rectangle;

/**
 * Draws a tile at the specified location.
 * The tile is 6 pixels wide and 12 pixels high.<br>
 * data[0]: bit 0-3 - background color<br>
 * data[1]: bit 0-3 - foreground color<br>
 * data[2]: bit 0-4 - tile row, vertical position<br>
 * data[3]: bit 0-5 - tile col, horizontal position<br>
 * data[4] + x : bit 0-5 - one row of the tile
 */
public final class TileDecoder {

    private static byte zeroColor;
    private static byte oneColor;
    private static byte[] pattern = new byte[12];
    private static Rectangle tileRect = new Rectangle(0, 0, 6, 12);

    /*
     * Drawing a tile at the specified location.
     * The data is copyed into a single tile, either replacing or xor-ing the pixels.
     */
    public static Rectangle drawTile(final byte[] data, final byte[] pixels, final boolean xorMode) {
        byte tileRow, tileCol;
        int position;
        //Get rid of unwanted data that might be in those bytes.
        zeroColor = (byte) (data[0] & 15);
        oneColor = (byte) (data[1] & 15);

        // 5 bits allow rows 0-31 and 6 bits columns 0-63; the frame holds 18 tile rows and 50 tile
        // columns.
        tileRow = (byte) (data[2] & 31);
        tileCol = (byte) (data[3] & 63);
        // A column past the frame's 50 is not drawn, so it cannot wrap into the next rows.
        if (tileCol >= 50) {
            return tileRect;
        }
        //Inserting Pattern into pattern array
        for (int x = 0; x < 12; x++) {
            // Pattern rows come from data[4..15], so data needs at least 16 bytes.
            pattern[x] = (byte) (data[4 + x] & 63);
        }
        //Set the tile position
        tileRect.x = tileCol * 6;
        tileRect.y = tileRow * 12;

        // Example: tile row 2, col 3 gives y 24, x 18, position 24 * 300 + 18 = 7218.
        position = (tileRect.y * 300) + tileRect.x;

        //Write pattern to pixels
        /*Splitting inputData into a byte array (pattern[]) in order
        to spesify where the 1's and 0's must go. */
        for (int row = 0; row < pattern.length; row++) {
            for (int column = 0; column < 6; column++)
            {
                try {
                    // Bit 0 lands in the rightmost column (5 - column) and bit 5 in the leftmost;
                    // the pattern is shifted right after each pixel.
                    if ((pattern[row] & 1) == 0) {
                        if (xorMode) {
                            // XOR of two 0-15 values stays within 0-15.
                            pixels[position + (5 - column)] ^= zeroColor;
                        } else {
                            pixels[position + (5 - column)] = zeroColor;
                        }
                    } else {
                        if (xorMode) {
                            pixels[position + (5 - column)] ^= oneColor;
                        } else {
                            pixels[position + (5 - column)] = oneColor;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A write outside pixels is reported and skipped; drawing goes on with the
                    // next pixel.
                    System.out.println("Problem in reading tile block");
                }
                pattern[row] = (byte) (pattern[row] >> 1);
            }//for x
            position += 300;
        }//for y
        // The same static Rectangle is returned on every call and overwritten by the next.
        return tileRect;
    }//drawTile
}
