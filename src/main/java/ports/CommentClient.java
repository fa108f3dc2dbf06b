package ports;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * CommentClient.java
 * Posts replies to comments and uploads images to the server
 */
public final class CommentClient
{
	/**
	 * Posts a reply to an image
	 * @param recipient Owner of the image
	 * @param fileprefix Id of the image e.g. 070423_232140
	 * @return The server's answer: "0" posted, "1" unknown username, "2" wrong password, "3" no such image; "" on failure
	 */
	public final String register(String recipient, String fileprefix, String message, String host, String username, String password)
	{
		// Each value is percent-encoded. Only the username and password are trimmed, so spaces
		// around them never reach the server.
		String body = "recipient=" + encode(recipient) + "&fileprefix=" + encode(fileprefix) + "&message=" + encode(message)
			+ "&username=" + encode(username.trim()) + "&password=" + encode(password.trim());

		// The answer is matched against codes such as "0", so post trims it.
		return post("http://" + host + "/comment/phonereply.php", "application/x-www-form-urlencoded", body.getBytes());
	}

	/**
	 * Uploads an image as a multipart form
	 * @param publicUrl Name under which the image is published
	 * @return The new image's id, "1" for a wrong login, or "" on failure
	 */
	public final String uploadBytes(byte[] data, String host, String username, String password, String publicUrl)
	{
		// The same boundary opens each part below and goes into the Content-Type header of the
		// post, so both must stay in step.
		final String boundary = "****4353";
		// Multipart fields are sent as they are, not percent-encoded as in register.
		String head = "--" + boundary + "\r\n"
			+ "Content-Disposition: form-data; name=\"username\"\r\n\r\n" + username.trim() + "\r\n"
			+ "--" + boundary + "\r\n"
			+ "Content-Disposition: form-data; name=\"password\"\r\n\r\n" + password.trim() + "\r\n"
			+ "--" + boundary + "\r\n"
			+ "Content-Disposition: form-data; name=\"publicurl\"\r\n\r\n" + publicUrl + "\r\n"
			+ "--" + boundary + "\r\n"
			+ "Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
			+ "Content-Type: image/jpeg\r\n\r\n";
		byte[] headBytes = head.getBytes();
		// The leading CRLF ends the image part. The trailing "--" closes the form. This tail is 16
		// bytes.
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();

		// Example: a 300-byte head, a 5000-byte image and the 16-byte tail give 5316 bytes. The
		// image starts at offset 300 and the tail at 5300.
		byte[] body = new byte[headBytes.length + data.length + tail.length];
		System.arraycopy(headBytes, 0, body, 0, headBytes.length);
		System.arraycopy(data, 0, body, headBytes.length, data.length);
		System.arraycopy(tail, 0, body, headBytes.length + data.length, tail.length);

		return post("http://" + host + "/glogger/upload.php", "multipart/form-data; boundary=" + boundary, body);
	}

	/** Percent-encodes a form value */
	static String encode(String value)
	{
		StringBuffer encoded = new StringBuffer();
		// The bytes come from the platform default encoding, so a non-ASCII character becomes one
		// escape per byte.
		byte[] bytes = value.getBytes();
		for(int i = 0; i < bytes.length; i++)
		{
			// A Java byte is signed, so it is masked to 0..255. Byte -61 becomes 195 and is
			// written as "%C3".
			int b = bytes[i] & 0xff;
			// Space, '*', '~' and '+' are all escaped. A space becomes "%20", never '+'.
			if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '_' || b == '.' || b == '-')
			{
				encoded.append((char) b);
			}
			else
			{
				encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return encoded.toString();
	}

	/** Posts the body and returns the server's trimmed answer, or "" when the post fails */
	private static String post(String url, String contentType, byte[] body)
	{
		HttpConnection connection = null;
		OutputStream oStream = null;
		InputStream is = null;
		StringBuffer returnValue = new StringBuffer();

		try
		{
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Content-Length", "" + body.length);

			oStream = connection.openOutputStream();
			oStream.write(body);
			oStream.flush();

			is = connection.openDataInputStream();
			int chr;
			// Each byte becomes one char, so a multibyte answer comes back as separate chars.
			while((chr = is.read()) != -1)
			{
				returnValue.append((char)chr);
			}
			return returnValue.toString().trim();
		}
		catch(Exception e)
		{
			// Any failure, from connecting to reading, gives "", so callers cannot tell the causes
			// apart.
			e.printStackTrace();
			return "";
		}
		finally
		{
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
