/*
 * Submits one played track to Last.fm on its own thread, batched with earlier submissions that
 * failed. The caller sets the public track fields and startTime and then starts the thread;
 * submitTracks normalises the titles, reads cached query lines from the cache file, appends this
 * track's fields indexed after them, does a handshake to get a session id and submit URL, and
 * posts the whole batch. On success the cache file is deleted; on any failure, including a failed
 * handshake, the combined query is written back so a later submission retries it.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;

final class LastFmSubmitter extends Thread
{
	private String clientId="jtu";
	private String clientVersion="0.1";
	private String username;
	private String password;

	private String sessionId;
	private String submitUrl="";
	public String track, album, artist, duration, trackNumber; 
	public long startTime;

	public void run() {
		submitTracks();
	}

	private synchronized void submitTracks()
	{
		String q = "";

		File file = new File(AppConfig.lastFmCacheFile);

		try{

		
			track = LibraryWorker.normalizeTitle(track,false);
			album = LibraryWorker.normalizeTitle(album,false);
			artist = LibraryWorker.normalizeTitle(artist,false);
			
			username = Settings.decode(Config.getString("LastFmUsername", ""));
			password = Settings.decode(Config.getString("LastFmPassword", ""));
			// Without a username, title and artist nothing is sent or cached.
			if(username.length()>0 && track.length()>0 && artist.length()>0)
			{
				String line;

				// Each cached line holds one track, so count is both the number of cached tracks
				// and the index for this one; with two cached lines this track becomes entry [2].
				int count=0;
				TextFileReader reader = new TextFileReader();
				reader.loadFile(file,"UTF-8");
				while ((line = reader.readLine()) != null) {
					if(q.length()>0)
	                    q+="\n";
					q+=line;
					count++;
				}
				if(q.length()>0)
	                q+="\n";

				q+=fillField(count,"a",artist);
				q+=fillField(count,"t",track);
				// currentTimestamp is in seconds, so startTime must be on the same seconds scale
				// for this difference to mean anything.
				q+=fillField(count,"i",(currentTimestamp()-startTime)+"");
				q+=fillField(count,"o","P");
				q+=fillField(count,"r","");
				q+=fillField(count,"l",duration);
				q+=fillField(count,"b",album);
				q+=fillField(count,"n",trackNumber);
				q+=fillField(count,"m","");

				boolean ok = false;
					StatusBar.state=StatusBar.stateSubmitting;
				if(handshake()==true)
				{
				 	// Newlines only separate tracks in the file; removing them joins the batch
				 	// into one parameter string, each field already starting with &.
				 	String data=StringUtils.replace(q, "\n","");
					Logger.log("submitting :" + data);
					ok = postSubmission(data);
				}

				if(ok)
				{
					StatusBar.showMessage("Succes submitting to Last.fm");
					file.delete();
				}
				else {
					StatusBar.showMessage("Error submitting to Last.fm");
				    // Throwing sends the failure into the catch block, which saves q for retry.
				    throw new Exception("Error submitting to Last.fm");
				}
			}
		}
		catch(Exception ex)
		{
			// save current submission...
			if(q.length()>0)
			{
				try{
					// Overwrites rather than appends because q already includes every earlier
					// cached line.
					OutputStreamWriter fo = new OutputStreamWriter(new FileOutputStream(file, false),"UTF-8");
					fo.write(q);
					fo.close();
				}
				catch(Exception e) { Logger.log("save: "+e); }
			}
			Logger.log("ex: "+ex);
		}
	}

	// builds "&key[index]=value" with the value URL-encoded
	private String fillField(int index, String key, String value) throws UnsupportedEncodingException
	{
		return "&"+key+"["+index+"]="+encode(value);
	}

	private static String encode(String s) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(s,"UTF-8");
	}

	private boolean postSubmission(String q)
	{
		boolean ok = false;

		try{
			// The session id goes first because the batch already begins with &.
			q = "s="+encode(sessionId) + q;

		    HttpClient client = new HttpClient();
		    InputStream content = client.post(submitUrl,q);
		    String[] lines = client.readLines(content, "UTF-8");
		    // Success only when the first response line is exactly OK; otherwise every line is
		    // logged.
		    if(lines.length<=0 || !lines[0].equals("OK"))
		    {
		    	Logger.log("Submition error!");
		    	for(int i=0; i<lines.length; i++)
                	Logger.log(lines[i]);
			}
			else {
				Logger.log("LFM submitted!");
				ok=true;
			}
		}
		catch (Exception e) { Logger.log("submit: "+e); }

		return ok;
	}

	private boolean handshake()
	{

		try{
            long time = currentTimestamp();
			// The token is the hex MD5 of the password's hex MD5 followed by the same timestamp
			// sent as t.
			String url = "http://post.audioscrobbler.com/?hs=true&p=1.2"+
	            		"&c="+encode(clientId)+"&v="+encode(clientVersion)+
	            		"&u="+encode(username)+"&t="+time+
	            		"&a="+md5(md5(password)+time);

			HttpClient client = new HttpClient(10);

		    InputStream content = client.get(url,null);
			if(content==null)
			{
				return false;
			}
		    String[] lines = client.readLines(content, "UTF-8");
		    for(int i=0; i<lines.length; i++)
                Logger.log(lines[i]);

        	// Needs at least four lines: OK, the session id, a line not used here, then the
        	// submission URL.
        	if(lines.length>3 && lines[0].equals("OK"))
            {
				sessionId = lines[1];
            	submitUrl = lines[3];
                return true;
            }
        }
        catch (Exception e) { Logger.log("handshake: "+e); }

        return false;
    }

	private static long currentTimestamp() {
		// Seconds since the epoch.
		return (new Date().getTime()) / 1000;
	}
	
	private String md5(String s) throws NoSuchAlgorithmException {
		byte[] data = s.getBytes();

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(data);
		byte[] digest = md.digest();

		StringBuffer sb = new StringBuffer();
		// Each digest byte becomes two lowercase hex digits, with a leading zero below 16, so the
		// result is always 32 characters.
		for (int i=0 ; i < digest.length; i++){
			int value = (digest[i] & 0x000000FF) ;
			if(value<16) sb.append("0");
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}
}
