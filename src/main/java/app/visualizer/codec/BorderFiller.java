package app.visualizer.codec;

import java.util.Arrays;

/**
 * Fills the border with a single color.
 * The border includes 12 complete rows at the top and bottom
 * and 6 pixels wide columns on the left and right sides.
 * */
public final class BorderFiller {

    private static byte borderColor;

    /**
     * Decodes and copies a border preset into pixels
     *@param data	  - the preset data
     *@param pixels -the pixels to recieve the vizual data
     */
    public static void fillBorder(final byte[] data, final byte[] pixels) {
        // Only 4 bits, one of the 16 palette entries.
        borderColor = (byte) (data[0] & 15);
        // 3600 = 12 rows * 300; the bottom band 61200..64800 is rows 204-215.
        Arrays.fill(pixels, 0, 3600, borderColor); //Horizontal, top
        Arrays.fill(pixels, 61200, 64800, borderColor); //Horizontal, bottom
        //Vertical
        for (int start = 12; start < 204; start++) {
            Arrays.fill(pixels, (start * 300), (start * 300) + 6, borderColor); //Vertical, left
            Arrays.fill(pixels, (start * 300) + 294, (start * 300) + 294 + 6, borderColor); //Vertical, right
        }
    }//fillBorder
}
