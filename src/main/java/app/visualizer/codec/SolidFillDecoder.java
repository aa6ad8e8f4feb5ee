package app.visualizer.codec;

import java.util.Arrays;

/**
 * Fill frame with solid color.
 * Outputs the entire frame with a single color.<br>
 * data[0]: bit 0-3 - fill color<br>
 * data[1]: bit 0-3 - must be 0, otherwise nothing is filled
 * */
public final class SolidFillDecoder {

    private static byte fillColor;
    private static byte[] fillData = new byte[14];

    /**
     * Fill the frame memory with memory preset.
     * data[2] to data[15] are read but not used.
     * @param data	- the preset data
     * @param pixels - the pixels to recieve the vizual data
     * @return true if the frame was filled
     */
    public static boolean fillFrame(final byte[] data, final byte[] pixels) {

        fillColor = (byte) (data[0] & 15);
        byte frameIndex = (byte) (data[1] & 15);

        // Rejects the packet before touching pixels; the engine publishes only when true is
        // returned.
        if (frameIndex != 0) {
            return false;
        }
        // Reads data[2..15], so data needs at least 16 bytes.
        for (int x = 0; x < 14; x++) {
            fillData[x] = (byte) (data[2 + x] & 63);
        }

        // Fills all 64800 entries.
        Arrays.fill(pixels, fillColor);

        return true;
    }//fillFrame
}
