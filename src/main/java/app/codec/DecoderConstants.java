/*
 * Shared flag, mask, shift, size and version-range values for the codec package. HeaderReader uses
 * flagOne as its success code, largeFlag and oddSizeFlag to decode packet lengths, and minVersion
 * to maxVersion to accept a block header.
 */
package app.codec;

public final class DecoderConstants {
    static int   dictSize        = 0x00000100;
    /**
     * readHeader and readBlockHeader return this on success, and readHeader also stores it in
     * Packet.status once the payload is in the buffer.
     */
    static int   flagOne         = 0x00000001;
    static int   bytesStored     = 0x00000003;
    static int   monoFlag        = 0x00000004;
    static int   flagEight       = 0x00000008;
    static int   falseStereo     = 0x40000000;
    static int   shiftA          = 13;
    /**
     * A five-bit field at bits 13 to 17: 0x1f << 13 = 0x3E000, widened to long before the shift.
     */
    static long  maskA           = (long)0x1f << shiftA;
    static int   flag128         = 0x00000080;
    static int   shiftB          = 23;
    /**
     * A four-bit field at bits 23 to 26: 0x0f << 23 = 0x7800000.
     */
    static long  maskB           = (long)0x0f << shiftB;
    static int   size4k          = 0x00001000;
    /**
     * readBlockHeader keeps a block only if its version is between minVersion and maxVersion
     * inclusive; otherwise it scans on for the next tag.
     */
    static int   minVersion      = 0x00000402;
    static int   maxVersion      = 0x00000410;
    static int   jointStereo     = 0x00000010;
    static int   int32Data       = 0x00000100;
    static int   size512         = 0x00000200;
    static int   size1024        = 0x00000400;
    static int   initialBlock    = 0x00000800;
    static int   two             = 0x00000002;
    static int   four            = 0x00000004;
    static int   eight           = 0x00000008;
    static int   flag32          = 0x00000020;
    static short optionalFlag    = 0x0020;
    /**
     * readHeader clears this bit and takes one from the doubled length, so a length byte of 3
     * gives 6 - 1 = 5.
     */
    static int   oddSizeFlag     = 0x00000040;
    /**
     * Same value as flag128; HeaderReader tests a packet type against it for the extended length.
     */
    static int   largeFlag       = 0x00000080;
    static int   maxEnvelopes    = 16;
    static int   shift8          = 8;
    static int   shiftC          = 18;
    /**
     * A five-bit field at bits 18 to 22: 0x1f << 18 = 0x7C0000.
     */
    static long  maskC           = (long)0x1f << shiftC;
    static long  bitLength8      = (long)8;
    static long  bit128          = (long)128;
    static long  bit512          = (long)512;
    static long  bit2048         = (long)2048;
    static long  bit24           = (long)(1 << 24);
    static int   bit2            = 2;
    static int   bit4            = 4;
    static int   bit8            = 8;
    static int   bit32           = 32;
    static int   bit64           = 64;
}
