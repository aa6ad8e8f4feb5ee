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
        // A single read call may return fewer than n bytes, leaving the rest of data zero.
        fis.read(data);

        int j=0;
        // A trailing partial record (50 bytes: i=48) is left out.
        for (int i=0; i + 24 <= n; i+=24) {
            PresetRecord rec = new PresetRecord(data, i);
            this.records[j++] = (PresetRecord)rec;
        }

        fis.close();
    }
}
