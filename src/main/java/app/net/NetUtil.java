/*
 * Network helpers that map an address to a cache file name and open it for reading. Both turn
 * failures into a fallback value instead of throwing.
 */
package app.net;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

public final class NetUtil
{
    // The file name under which an address is cached: the MD5 of the address in hex.
    public static String toFileName(String url)
    {
        try
        {
            // MD5 yields 16 bytes, so a successful name is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest)
                name.append(String.format("%02x", b & 0xff));
            return name.toString();
        }
        catch (Exception e)
        {
            // The fallback name is the decimal hash code, which can be negative and is shaped
            // differently from the hex names.
            return String.valueOf(url.hashCode());
        }
    }

    // Opens the address for reading; null when it cannot be opened.
    public static InputStream openStream(String url)
    {
        try
        {
            return new URL(url).openStream();
        }
        catch (Exception e)
        {
            // Callers must check for null; a returned stream is theirs to close.
            e.printStackTrace();
            return null;
        }
    }
}
