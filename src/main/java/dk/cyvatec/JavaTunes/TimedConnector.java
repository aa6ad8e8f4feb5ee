/*
 * Runs the connection on a ConnectorThread and polls every 50 ms until that thread finishes or
 * timeoutSeconds pass, so 5 gives 5000 ms. It then copies the response code. It returns true
 * unless the thread reported notFound, so a timeout alone also returns true.
 */
package dk.cyvatec.JavaTunes;

import java.net.URLConnection;

public final class TimedConnector {
	public int timeoutSeconds = 5;
	int lastResponseCode = -1;
	public final boolean connectWithTimeout(URLConnection connection) {
		long now = System.currentTimeMillis();
		long diff = timeoutSeconds * 1000;
		long deadline = now + diff;

		ConnectorThread th = new ConnectorThread(connection);
		try {
			th.start();
			while (System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
				if (th.finished == true) {
					break;
				}
			}	
		} catch (InterruptedException e) {
			
		} catch (Exception e) {
			
		}
		this.lastResponseCode=th.responseCode;
		if(th.notFound==false){
			return true;
		}
		return false;
		
	}
}
