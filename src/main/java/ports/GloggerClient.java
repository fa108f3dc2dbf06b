package ports;

import com.ralnonor.xmlparser.objectmodel.ObjectModelBuilder;
import com.ralnonor.xmlparser.objectmodel.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import preference.Preferences;

/**
 * GloggerClient.java
 * Reads the server's lists, descriptors and images with HTTP GETs
 */
public final class GloggerClient
{
	/**
	 * Fetches a table, a line a row, the cells of a row split by '|'
	 * @return The rows, or null on failure
	 */
	public final String[][] fetchTable(String url)
	{
		try
		{
			// The text is decoded with the platform default encoding. Any exception, including a
			// non-OK status thrown by download, makes this method return null.
			String[] lines = split(new String(download(url)), '\n');
			Vector rows = new Vector();
			for(int i = 0; i < lines.length; i++)
			{
				// Blank lines are dropped, so a trailing newline adds no row. "a|b\n\nc\n" gives
				// [[a,b],[c]].
				if(lines[i].trim().length() > 0)
				{
					// Trimming removes a "\r" and spaces at the ends of the row, but not spaces
					// around inner cells.
					rows.addElement(split(lines[i].trim(), '|'));
				}
			}
			String[][] table = new String[rows.size()][];
			rows.copyInto(table);
			return table;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** Splits text at each separator, keeping empty cells */
	private static String[] split(String text, char separator)
	{
		// Empty cells are kept: "a||b" gives [a,,b], "a|" gives [a,], and "" gives one empty cell.
		Vector cells = new Vector();
		int start = 0;
		int end;
		while((end = text.indexOf(separator, start)) != -1)
		{
			cells.addElement(text.substring(start, end));
			start = end + 1;
		}
		cells.addElement(text.substring(start));
		String[] result = new String[cells.size()];
		cells.copyInto(result);
		return result;
	}

	/**
	 * Fetches an image's descriptor as a conversation
	 * @return ConversationData object, or null on failure
	 */
	public final ConversationData fetchDescription(String url)
	{
		XmlElement root = fetchXml(url);
		if(root == null)
		{
			return null;
		}
		return new ConversationData(root);
	}

	/**
	 * Fetches the list of a user's images
	 * @param page Index of the page, of count images each
	 * @return The root element, holding a prefix element per image, or null on failure
	 */
	public final XmlElement fetchAlbumList(String user, int page, int count)
	{
		// The server host is read from Preferences on every call. The user, page and count go into
		// the query as given.
		return fetchXml("http://" + new Preferences().getServerUrl() + "/glogger/listImages.php?username=" + user + "&page=" + page + "&count=" + count);
	}

	/**
	 * Fetches an XML document
	 * @return The root element, or null on failure
	 */
	public final XmlElement fetchXml(String url)
	{
		try
		{
			// The whole body is read into memory before parsing. Any parse or HTTP failure returns
			// null.
			return new ObjectModelBuilder().parse(new ByteArrayInputStream(download(url)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads an image from the server
	 * @throws IOException When the server has no such image
	 */
	public static Image fetchImage(String url) throws IOException
	{
		// A non-OK status throws here, before any decoding.
		byte[] data = download(url);
		return Image.createImage(data, 0, data.length);
	}

	/** Reads the whole reply to a GET; throws IOException unless the server answers OK */
	private static byte[] download(String url) throws IOException
	{
		HttpConnection connection = null;
		InputStream is = null;
		try
		{
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
			// The status is checked before the stream is opened, so an error page never reaches
			// the caller as data.
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			is = connection.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int chr;
			while((chr = is.read()) != -1)
			{
				data.write(chr);
			}
			return data.toByteArray();
		}
		finally
		{
			// There is no catch here. Both are closed and the exception then passes to the caller.
			if(is != null)
			{
				is.close();
			}
			if(connection != null)
			{
				connection.close();
			}
		}
	}
}
