/*
 * Parses one 24-byte record from a byte array and labels it when its type is 9. The constructor
 * splits bytes pos to pos+23 into a type byte, a preset byte, two reserved bytes, sixteen data
 * bytes and four trailer bytes. PresetFile builds one record for each full 24 bytes of a file.
 */
package app.preset;

public final class PresetRecord {
    private byte type;
    private byte preset;
    private byte[] reserved = new byte[2];
    private byte[] data = new byte[16];
    private byte[] trailer = new byte[4];

    public static byte memoryPreset = 1;
    public static byte borderPreset = 2;
    public static byte tileBlockNormal = 6;
    public static byte scrollPreset = 20;
    public static byte scrollCopy = 24;
    private static byte defTransColor = 28;
    public static byte loadColorLow = 30;
    public static byte loadColorHigh = 31;
    public static byte tileBlockXor = 38;

    /**
     * src must hold at least pos+24 bytes, or the reads throw ArrayIndexOutOfBoundsException.
     */
    public PresetRecord(byte[] src, int pos) {

        // Masking with 0x3f keeps the low six bits, so a byte 0xC9 becomes 9 and counts as type 9.
        this.type = (byte)(src[pos] & 0x3f);
        this.preset = (byte)(src[pos+1] & 0x3f);

        this.reserved[0] = src[pos+2];
        this.reserved[1] = src[pos+3];

        for (int i=0; i<16; i++) {
            this.data[i] = src[pos+4+i];
        }

        this.trailer[0] = src[pos+20];
        this.trailer[1] = src[pos+21];
        this.trailer[2] = src[pos+22];
        this.trailer[3] = src[pos+23];
    }

    /**
     * Returns the record's own array, so a caller's changes show up in this record.
     */
    final public byte[] getData() { return data; }
    final public byte getPreset() { return preset; }

    public final String toString() {
        String str = "";

        // Only type 9 gets a label. Any other type, or a preset code not matched below, leaves the
        // empty string.
        if (this.type == 0x09) {
            if (this.preset == memoryPreset) {
                str += "Memory Preset";
            } else
            if (this.preset == borderPreset) {
                str += "Border Preset";
            } else
            if (this.preset == tileBlockNormal) {
                str += "Tile Block(normal)";
            } else
            if (this.preset == scrollPreset) {
                str += "Scroll Preset";
            } else
            if (this.preset == scrollCopy) {
                str += "Scroll Copy";
            } else
            if (this.preset == defTransColor) {
                str += "Def trans color";
            } else
            if (this.preset == loadColorLow) {
                str += "Load color table (entries 0-7)";
            } else
            if (this.preset == loadColorHigh) {
                str += "Load color table (entries 8-15)";
            } else
            if (this.preset == tileBlockXor) {
                str += "Tile Block(xor)";
            }
        }

        return str;
    }
}
