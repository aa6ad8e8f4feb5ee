package dk.cyvatec.JavaTunes;

import java.util.Base64;

/**
 * Settings access for values stored encoded (the Last.fm name and password): encode is applied by
 * the Options dialog, decode by their readers.
 */
public class Settings
{
	/**
	 * UTF-8 bytes as standard Base64, so any non-null text comes back unchanged from decode.
	 */
	public static String encode(String s)
	{
		return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Throws IllegalArgumentException when s is not Base64.
	 */
	public static String decode(String s)
	{
		return new String(Base64.getDecoder().decode(s), java.nio.charset.StandardCharsets.UTF_8);
	}
}
