package app.visualizer.codec;

/**
 * Shifts the entire frame horizontally and vertically.
 * Pixels moved out at one edge come back in at the opposite edge.
 */
public final class FrameShifter {

    /**
     * data[1]: bit 4-5 - horizontal mode, bit 0-2 - horizontal offset (modulo 6)<br>
     * data[2]: bit 4-5 - vertical mode, bit 0-3 - vertical offset (modulo 12)<br>
     * Mode 0 moves left/up by the offset, mode 1 moves 6 columns right / 12 rows down,
     * mode 2 moves 6 columns left / 12 rows up, mode 3 does not move.
     *
     * @param data	- the preset data
     * @param pixels - the pixels to recieve the vizual data
     * @return true if mode 1 or 2 was used in either direction
     */
    public static boolean shiftFrame(final byte[] data, final byte[] pixels) {
        // Large enough for 12 full rows (12 * 300), the widest band either rotation saves.
        final byte[] pixelsData = new byte[3600];  //temporary pixel data
        byte horizontalShift = 0;
        byte verticalShift = 0;
        byte scrollTechniqueHor, scrollTechniqueVer, horizontalAmount, verticalAmount;
        boolean correctFrame = false;

        //Extract parameters
        scrollTechniqueHor = (byte) ((data[1] & 48) >> 4);
        scrollTechniqueVer = (byte) ((data[2] & 48) >> 4);

        // Modulo folds 6 and 7 to 0 and 1, and 12-15 to 0-3.
        horizontalAmount = (byte) ((data[1] & 7) % 6);
        verticalAmount = (byte) ((data[2] & 15) % 12);

        //Horizontal shift
        switch (scrollTechniqueHor) {
            case 0:
                horizontalShift = horizontalAmount;
                break;
            case 1: //Move 6 columns to the right
                horizontalShift = -6;
                correctFrame = true;
                break;
            case 2: //Move 6 columns to the left
                horizontalShift = 6;
                correctFrame = true;
                break;
            default:
                break;
        }
        //Rotate every row by the shift
        if (horizontalShift > 0) {
            for (int row = 0; row < 216; row++) {
                System.arraycopy(pixels, (row * 300), pixelsData, 0, horizontalShift);
                // An overlapping copy within one array behaves as if through a temporary buffer,
                // so shifting in place works.
                System.arraycopy(pixels, (row * 300) + horizontalShift, pixels, (row * 300), 300 - horizontalShift);
                System.arraycopy(pixelsData, 0, pixels, (row * 300) + 300 - horizontalShift, horizontalShift);
            }
        } else {
            //When negative
            horizontalShift *= -1;
            for (int row = 0; row < 216; row++) {
                // Rotates right: the last shift columns are saved, the rest move right, and the
                // saved ones wrap to the start.
                System.arraycopy(pixels, (row * 300) + 300 - horizontalShift, pixelsData, 0, horizontalShift);
                System.arraycopy(pixels, (row * 300), pixels, (row * 300) + horizontalShift, 300 - horizontalShift);
                System.arraycopy(pixelsData, 0, pixels, (row * 300), horizontalShift);
            }
        }

        //Vertical shift
        switch (scrollTechniqueVer) {
            case 0:
                verticalShift = verticalAmount;
                break;
            case 1: //Move 12 rows down
                verticalShift = -12;
                correctFrame = true;
                break;
            case 2: //Move 12 rows up
                verticalShift = 12;
                correctFrame = true;
                break;
            default:
                break;
        }
        // Same rotation over whole rows: shift 12 moves rows 0-11 to rows 204-215.
        if (verticalShift > 0) {
            System.arraycopy(pixels, 0, pixelsData, 0, verticalShift * 300);
            System.arraycopy(pixels, (verticalShift * 300), pixels, 0, (300 * (216 - verticalShift)));
            System.arraycopy(pixelsData, 0, pixels, (216 - verticalShift) * 300, verticalShift * 300);
        } else {
            //When negative
            verticalShift *= -1;
            // Rotates down: the bottom rows wrap to the top.
            System.arraycopy(pixels, (216 - verticalShift) * 300, pixelsData, 0, verticalShift * 300);
            System.arraycopy(pixels, 0, pixels, verticalShift * 300, (300 * (216 - verticalShift)));
            System.arraycopy(pixelsData, 0, pixels, 0, verticalShift * 300);
        }
        return correctFrame;
    }//shiftFrame
}
