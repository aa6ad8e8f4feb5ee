package app.visualizer.codec;

import java.util.Arrays;

/**
 * Scrolls the frame and fills the uncovered area with a single color.
 * */
public final class ScrollDecoder {

    /**
     * Decodes and scrolls the frame, filling the uncovered area with a color.
     *
     * Data consist of 3 bytes.<br>
     * data[0]: bit 0-3 - fill color<br>
     * data[1]: bit 4-5 - horizontal mode, bit 0-2 - horizontal offset (modulo 6)<br>
     * data[2]: bit 4-5 - vertical mode, bit 0-3 - vertical offset (modulo 12)<br>
     * Mode 0 moves left/up by the offset, mode 1 moves 6 columns right / 12 rows down,
     * mode 2 moves 6 columns left / 12 rows up, mode 3 does not move.
     * @param data	- the preset data
     * @param pixels - the pixels to recieve the vizual data
     * @return true if mode 1 or 2 was used in either direction
     */
    public static boolean scrollFrame(final byte[] data, final byte[] pixels) {
        byte horizontalShift = 0;
        byte verticalShift = 0;
        byte scrollTechniqueHor, scrollTechniqueVer, horizontalAmount, verticalAmount;
        boolean correctFrame = false;

		//getting the fill color
        byte fillColor = (byte) (data[0] & 15);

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
        //Move every row by the shift
        if (horizontalShift > 0) {
            for (int row = 0; row < 216; row++) {
                // Unlike FrameShifter, uncovered pixels are filled with fillColor instead of
                // wrapping around.
                System.arraycopy(pixels, (row * 300) + horizontalShift, pixels, (row * 300), 300 - horizontalShift);
                Arrays.fill(pixels, (row * 300) + 300 - horizontalShift, ((row * 300) + 300), fillColor);
            }
        } else {
            //When negative
            horizontalShift *= -1;
            for (int row = 0; row < 216; row++) {
                // Moves rows right and fills the leftmost shift columns.
                System.arraycopy(pixels, (row * 300), pixels, (row * 300) + horizontalShift, 300 - horizontalShift);
                Arrays.fill(pixels, (row * 300), (row * 300) + horizontalShift, fillColor);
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
        //Vertical with a positive shift
        if (verticalShift > 0) {
            // Shift 12 moves rows 12-215 up to rows 0-203 and fills 61200..64800, rows 204-215.
            System.arraycopy(pixels, (verticalShift * 300), pixels, 0, (300 * (216 - verticalShift)));
            Arrays.fill(pixels, (216 - verticalShift) * 300, (216 - verticalShift) * 300 + verticalShift * 300 , fillColor);
        } else {
            //When negative
            verticalShift *= -1;
            // Moves rows down and fills the top shift rows.
            System.arraycopy(pixels, 0, pixels, verticalShift * 300, (300 * (216 - verticalShift)));
            Arrays.fill(pixels, 0, verticalShift * 300, fillColor);
        }
        // True only when mode 1 or 2 was used; the engine then keeps the scrolled frame, otherwise
        // it restores its backup.
        return correctFrame;
    }
}
