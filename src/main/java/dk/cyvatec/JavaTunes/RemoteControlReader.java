package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import dk.cyvatec.util.EventDispatcher;
import dk.cyvatec.util.Logger;

/**
 * Apple Remote on Mac OS X: runs the iremoted tool (AppConfig.iRemotedFile), which prints one line
 * per button event, a button code and "pressed" or "released", e.g. "0x16 pressed". Each press of
 * play, next or previous is sent on as DoPlay, DoNext or DoPrevious.
 */
final class RemoteControlReader extends Thread {
	private final EventDispatcher target;

	RemoteControlReader(EventDispatcher target) {
		this.target = target;
		// A daemon, so a tool that never exits does not keep the program running.
		setDaemon(true);
	}

	public final void run() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { AppConfig.iRemotedFile });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lower-cased so "0X16 PRESSED" matches as well.
				line = line.trim().toLowerCase();
				// Releases are ignored, so each button press acts only once.
				if (!line.endsWith(" pressed"))
					continue;
				// 0x15 is play/pause, 0x16 next (right), 0x17 previous (left); menu and volume
				// are not used.
				if (line.startsWith("0x15 "))
					target.dispatch(null, "DoPlay");
				else if (line.startsWith("0x16 "))
					target.dispatch(null, "DoNext");
				else if (line.startsWith("0x17 "))
					target.dispatch(null, "DoPrevious");
			}
		} catch (Exception e) {
			// The thread ends after logging and is not restarted. It also ends when the tool's
			// output ends.
			Logger.error("Remote control ", e);
		}
	}
}
