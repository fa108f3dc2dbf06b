/*
 * Sends a comic strip to the server as a URL-encoded form POST and returns the server's reply.
 * postComicAppend puts one numbered field per image prefix, then the username, comic name, caption
 * and password, and the fixed field operation=append. It sends this body to the host's comic hook
 * script and reads the whole reply into a string. Any exception returns "Dead" instead, and the
 * finally block closes whichever streams and connection were opened.
 */
package ports;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * ComicClient.java
 * Posts comic strips to the server's comic hook script as a web form.
 */
public final class ComicClient
{
	private static String comicuploadStr(String host)
	{
		return "http://" + host + "/glogger/comic/comicFunctionsHook.php";
	}


	/**
	 * Post a new Comic to the server
	 * @param images Vector Of image prefixes e.g. 070423_232140
	 * @return The server's response, or "Dead" on failure
	 */
	public final String postComicAppend(Vector images, String comicName, String shortTitle, String username, String password, String host)
	{

		HttpConnection connection = null ;
		OutputStream oStream = null;
		InputStream is = null;
		StringBuffer returnValue = new StringBuffer();
		String urlForPost = comicuploadStr(host);

		String body = "";
		// Each prefix gets its own numbered field, so two prefixes give "prefix0=X&prefix1=Y&".
		// The prefixes go in as given, while the later fields pass through CommentClient.encode.
		for(int i = 0; i < images.size(); i++)
		{
			body += ("prefix" + i + "=" + images.elementAt(i) + "&");
		}

		body += ("username=" + CommentClient.encode(username.trim()) + "&");
		body += ("comicname=" + CommentClient.encode(comicName.trim()) + "&");
		body += ("caption=" + CommentClient.encode(shortTitle.trim()) + "&");
		body += ("password=" + CommentClient.encode(password.trim()) + "&");
		// Every earlier field ends with "&", so this last field ends the body without a trailing
		// separator.
		body += "operation=append";

		try
		{

			connection = (HttpConnection)Connector.open(urlForPost);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "" + body.length() + "");

			oStream = connection.openOutputStream();
			oStream.write(body.getBytes());
			oStream.flush();

			is = connection.openDataInputStream();

			int chr;
			// The reply is read byte by byte until read returns -1 at the end of the stream.
			while((chr = is.read()) != -1)
			{
				returnValue.append((char)chr);
			}

			return returnValue.toString();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Callers must check for this marker string, since no exception escapes this method.
			return "Dead";
		}
		finally
		{ //Clean up the open connections
			try
			{
				if(oStream != null)
				{
					oStream.close();
				}
				if(is != null)
				{
					is.close();
				}
				if(connection != null)
				{
					connection.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
