package app.preset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Splits a file into consecutive 24-byte PresetRecords.
 */
public final class PresetFile {
    public PresetRecord[] records;

    public PresetFile(String in) throws IOException {
        load(in);
    }

    private void load(String in) throws IOException {
        File file = new File(in);
        FileInputStream fis = new FileInputStream(file);

        int n = (int)file.length();
        // Integer division drops a trailing partial record; a 50-byte file gives 2 slots.
        this.records = new PresetRecord[n / 24];

        byte[] data = new byte[n];
        // Reads until n bytes or the end of the file, and closes the file even if the read fails.
        try {
            fis.readNBytes(data, 0, n);
        } finally {
            fis.close();
        }

        int j=0;
        // A trailing partial record (50 bytes: i=48) is left out.
        for (int i=0; i + 24 <= n; i+=24) {
            this.records[j++] = new PresetRecord(data, i);
        }
    }
}
