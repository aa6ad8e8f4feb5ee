package app.visualizer.codec;

import java.awt.Color;

/**
 * Decodes 8 palette entries from 16 bytes, two bytes per color.
 * Only the lower 6 bits of each byte are used.<br>
 * The first byte holds red in bits 2-5 and the upper two green bits in bits 0-1.<br>
 * The second byte holds the lower two green bits in bits 4-5 and blue in bits 0-3.<br>
 * Each component ranges from 0-15 and is multiplied by 17.
 */
public abstract class PaletteDecoder {

    /**
     * Decodes 8 colors and stores them in colors.
     * @param data   - the preset data
     * @param offset - the index of the first color to store
     * @param colors - the colors to receive the decoded entries
     */
    public static void decodePalette(final byte[] data, final int offset, Color[] colors) {
        byte first, second, blue, green, red;
        // Reads data[0..15]; colors needs room for offset + 8 entries.
        for (int dataIndex = 0; dataIndex < 16; dataIndex += 2) {
            // Masked to 6 bits, so the shifts below never see a sign bit.
            first = (byte) (data[dataIndex + 0] & 63);
            second = (byte) ((data[dataIndex + 1] & 63));

            blue = (byte) (second & 15);

            //Shift and add
            red = (byte) (first >> 2);
            // Example: bytes 38 and 19 give red 9, green 8 + 1 = 9, blue 3, stored as (153, 153,
            // 51).
            green = (byte) ((first & 3) << 2);
            green = (byte) (green + (second >> 4));

            //Scale from 0-15 to 0-255
            colors[offset + dataIndex / 2] = new Color(red * 17, green * 17, blue * 17);
        }
    }//decodePalette
}
