package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.TextFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class PlsReader extends PlaylistReader {
  
  public final void read(final File file) {
    final TextFileReader reader = new TextFileReader();
    reader.loadFile(file, "ISO-8859-1");
    final ArrayList lines = new ArrayList();
    String s;
    while ((s = reader.readLine()) != null) {
      lines.add(s);
    }
    // Lines are walked last to first, so a TitleN line is seen before its FileN line and addPath
    // can attach it. The results are turned back into file order at the end.
    for (int i = lines.size(); i > 0; --i) {
      s = (String)lines.get(i - 1);
      final int pos = s.indexOf("=") + 1;
      if (s.indexOf("File") == 0) {
        this.addPath(s.substring(pos).trim(), file.getParent());
      } else if (s.indexOf("Title") == 0) {
        this.title = s.substring(pos);
        this.hasTitle = true;
      }
    }
    Collections.reverse(this.paths);
    Collections.reverse(this.tracks);
  }
  
}
