/*
 * Passes a remote audio stream through while moving its metadata onto the Track. The first read
 * checks the leading bytes. ID3 or Ogg data goes to a tag reader. An ICY response is rewound to
 * the mark set on that read, and its header lines are parsed, which sets metaInt. After that,
 * bytesUntilMeta counts down the audio bytes, and when it reaches zero the next read takes in an
 * in-band metadata block instead. Reads that parse headers or metadata return 0, so callers must
 * treat 0 as "read again", not as end of stream.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dk.cyvatec.playlist.AbstractTagReader;
import dk.cyvatec.playlist.Id3v2Reader;
import dk.cyvatec.playlist.OggTagReader;
import dk.cyvatec.util.Logger;

final class MetadataInputStream extends BufferedInputStream {

    public MetadataInputStream(InputStream is, Track t) {
        super(is);
        bufferSize = 2048;
        buffer = new byte[bufferSize];
        metaInt = -1;
        bytesUntilMeta = -1;
        firstReadDone = false;
        track = t;
    }

    /**
     * Case-insensitive ASCII compare of the length bytes from offset; false when fewer than
     * str.length() bytes were supplied.
     */
    private static boolean matchesPrefix(byte bytes[], int offset, int length, String str) {
        if (length < str.length()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = Character.toLowerCase(str.charAt(i));
            char uc = Character.toUpperCase(c);
            if (bytes[offset + i] != c && bytes[offset + i] != uc) {
                return false;
            }
        }

        return true;
    }

    /**
     * This goes through the three-argument read so that first-read detection and metadata skipping
     * apply here too.
     */
    public final int read(byte bytes[]) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /**
     * Returns true only when an icy-name header changed track.name; a genre or interval header
     * reports false. A malformed icy-metaint value is logged and leaves metaInt as it was.
     */
    private boolean handleIcyHeader(String header) {
        String oldTitle = track.name;
        try {
            if (header.startsWith("icy-genre:")) {
                track.genre = header.substring("icy-genre:".length()).trim();
            } else if (header.startsWith("icy-name:")) {
                track.name = header.substring("icy-name:".length()).trim();
            } else if (header.startsWith("icy-metaint:")) {
                metaInt = Integer.parseInt(header.substring("icy-metaint:".length()).trim());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return !oldTitle.equals(track.name);
    }

    /**
     * Reads byte by byte with the inherited single-byte read, which does not touch the metadata
     * countdown. CR followed by LF ends the line; a CR followed by any other byte drops both
     * bytes; at most 1024 bytes are examined. End of stream also ends the line, so an exhausted
     * stream yields "", which stops the header loop.
     */
    private String readHeaderLine() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String header = null;
        for (int i = 0; i < 1024; i++) {
            int val = read();
            if (val == -1) {
                break;
            }
            if (val == 13) {
                val = read();
                if (val == 10) {
                    break;
                }
            } else {
                byteArrayOutputStream.write(val);
            }
        }

        header = new String(byteArrayOutputStream.toByteArray());
        Logger.debug(header);
        return header;
    }

    public final int read(byte bytes[], int offset, int maxLength) throws IOException {
        boolean firstRead = !firstReadDone;
        if (firstRead) {
            // The mark lets the ICY branch rewind to the start of the response, which this first
            // read has already consumed.
            mark(maxLength);
        }
        if (bytesUntilMeta > 0) {
            // Caps the read at the bytes left before the next metadata block: with 100 left and
            // 4096 requested, at most 100 are read.
            maxLength = Math.min(maxLength, bytesUntilMeta);
        } else
        if (bytesUntilMeta == 0) {
            // ICY metadata block: a length byte in 16-byte units, then the text
            int lengthByte = super.read();
            // A length byte of 0 means no text this time, and -1 at end of stream is skipped too;
            // a value of 2 gives a 32-byte block.
            if (lengthByte > 0) {
                byte titleBytes[] = new byte[lengthByte << 4];
                // Keeps reading until the block is full or a read returns nothing, because one
                // read may deliver fewer bytes than asked.
                for (int got = 0, n; got < titleBytes.length && (n = super.read(titleBytes, got, titleBytes.length - got)) > 0; got += n);
                String s = new String(titleBytes);
                String title = null;
                s = s.trim();
                // StreamTitle='Artist - Song'; keeps only Artist - Song; text without that prefix
                // is used whole.
                if (s.toLowerCase().startsWith("streamtitle='")) {
                    s = s.substring("streamtitle='".length());
                    int idx = s.indexOf("';");
                    if (idx > -1) {
                        s = s.substring(0, idx);
                    }
                }
                title = s;
                // A title that is unchanged, or two characters or fewer after trimming, leaves the
                // display alone.
                if (!title.equals(track.displayTitle) && title.trim().length() > 2) {
                    track.displayTitle = title;
                    track.titleDetails = "";
                    PlayerEvents.notifyMetaDataChanged();
                }
            }
            // Restarts the countdown for the next block; returning 0 gives the caller no audio on
            // this call.
            bytesUntilMeta = metaInt;
            return 0;
        }
        int justRead = super.read(bytes, offset, maxLength);
        if (bytesUntilMeta > 0) {
            bytesUntilMeta = bytesUntilMeta - justRead;
        }
        if (!firstReadDone) {
            firstReadDone = true;
            Logger.debug("First Read " + justRead);
            boolean matchID3 = matchesPrefix(bytes, offset, justRead, "ID3");
            boolean matchOGG = matchesPrefix(bytes, offset, justRead, "OggS");
            boolean matchICY = matchesPrefix(bytes, offset, justRead, "ICY 200 OK");
            matchesPrefix(bytes, offset, justRead, "HTTP");
            AbstractTagReader tag = null;
            if (matchID3 || matchOGG) {
                int copyLen = justRead;
                // When more than 2048 bytes were read, only 2047 are copied into the tag buffer;
                // smaller reads are copied whole.
                if (justRead > bufferSize) {
                    copyLen = bufferSize - 1;
                }
                System.arraycopy(bytes, offset, buffer, 0, copyLen);
                if (matchID3) {
                    tag = new Id3v2Reader();
                }
                if (matchOGG) {
                    tag = new OggTagReader();
                }
                if (tag.load(null, buffer) && !track.hasSameTag(tag)) {
                    track.setTag(tag);
                    LibraryWorker.reinsertIfPresent(track);
                    PlayerEvents.notifyMetaDataChanged();
                }
            } else if (matchICY) {
                // rewind and parse the ICY response headers up to the blank line
                boolean metadataChanged = false;
                reset();
                String header = null;
                while (!(header = readHeaderLine()).equals("")) {
                    if (handleIcyHeader(header)) {
                        metadataChanged = true;
                    }
                }
                // Counting of audio bytes starts right after the blank line; without icy-metaint
                // this stays -1 and no blocks are cut out.
                bytesUntilMeta = metaInt;
                if (metadataChanged) {
                    LibraryWorker.reinsertIfPresent(track);
                }
                PlayerEvents.notifyMetaDataChanged();
                track.icyHeadersParsed = true;
                return 0;
            }
        }
        return justRead;
    }

    private Track track;
    private int bufferSize;
    private byte buffer[];
    int metaInt;
    int bytesUntilMeta;
    boolean firstReadDone;
}
