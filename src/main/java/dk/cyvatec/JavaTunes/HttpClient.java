package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import dk.cyvatec.util.Logger;

/**
 * Small requests to web services: GET, form POST and line-based answers.
 */
final class HttpClient extends HttpFetcher
{
	public HttpClient()
	{
	}

	public HttpClient(int timeoutSeconds)
	{
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * Returns null when the URL cannot be opened.
	 */
	public final InputStream get(String url, String range)
	{
		try
		{
			return open(url, range);
		}
		catch (Exception e)
		{
			Logger.info("get: " + e);
			return null;
		}
	}

	/**
	 * Posts a form-encoded body (UTF-8) and returns the answer.
	 */
	public final InputStream post(String url, String body) throws IOException
	{
		URLConnection connection = new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return connect(connection, url);
	}

	/**
	 * Reads the whole answer as lines, without line terminators, and closes the stream.
	 */
	public final String[] readLines(InputStream in, String charset) throws IOException
	{
		ArrayList lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
		String line;
		while ((line = reader.readLine()) != null)
			lines.add(line);
		reader.close();
		return (String[]) lines.toArray(new String[lines.size()]);
	}
}
