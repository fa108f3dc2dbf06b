/*
 * Registers a new account by POSTing a multipart/form-data form to the host's signup CGI script.
 * postSignup lowercases the name and both passwords and trims every field. It writes one form part
 * each for username, password, password2, email and phoneinfo, then reads the whole reply. A reply
 * longer than five characters is returned as is. A shorter reply and any failure both return the
 * same network-error message.
 */
package ports;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * SignupClient.java
 * Service for handling all aspects of registration
 */
public final class SignupClient
{

	private static String buildSignupUrl(String host)
	{
		return "http://" + host + "/cgi-bin/signup_cellphone.pl";
	}

	/**
	 * Handles posting of the signup form
	 * @param host Server to post to
	 * @return The server's response, or an error message when the response is too short or the request fails
	 */
	public final String postSignup(String name, String password, String password2, String email, String phoneInfo, String host)
	{

		HttpConnection connection = null ;
		InputStream is = null;
		OutputStream oStream = null;
		String url = buildSignupUrl(host);

		// The lowercasing happens before the trim, so the server only ever sees lowercase
		// usernames and passwords.
		name = name.toLowerCase();
		password = password.toLowerCase();
		password2 = password2.toLowerCase();

		StringBuffer returnValue = new StringBuffer();
		// Every part starts with "--" plus this boundary, and the closing line adds a trailing
		// "--" that ends the body.
		final String boundary = "****4353";

		try
		{
			try
			{
				connection = (HttpConnection)Connector.open(url);
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

				oStream = new DataOutputStream( connection.openOutputStream() );
				oStream.write(("--" + boundary + "\r\n").getBytes());
				oStream.write(("Content-Disposition: form-data; name=\"username\" \r\n\r\n" + name.trim() + "\r\n").getBytes());
				oStream.write(("--" + boundary + "\r\n").getBytes());
				oStream.write(("Content-Disposition: form-data; name=\"password\" \r\n\r\n" + password.trim() + "\r\n").getBytes());
				oStream.write(("--" + boundary + "\r\n").getBytes());
				oStream.write(("Content-Disposition: form-data; name=\"password2\" \r\n\r\n" + password2.trim() + "\r\n").getBytes());
				oStream.write(("--" + boundary + "\r\n").getBytes());
				oStream.write(("Content-Disposition: form-data; name=\"email\" \r\n\r\n" + email.trim() + "\r\n").getBytes());
				oStream.write(("--" + boundary + "\r\n").getBytes());
				oStream.write(("Content-Disposition: form-data; name=\"phoneinfo\" \r\n\r\n" + phoneInfo.trim() + "\r\n").getBytes());
				oStream.write(("--" + boundary + "--\r\n").getBytes());

				is = connection.openDataInputStream();
				int  chr;
				while((chr = is.read()) != -1)
				{
					returnValue.append((char) chr);
				}

				// A reply of five characters or fewer, an empty one for example, is treated as a
				// lost connection rather than a server answer.
				if(returnValue.length() > 5)
				{
					return returnValue.toString();
				}
				else
				{
					return "Transaction Error: No Connection? Please configure your network settings";
				}
			}
			catch(Exception e)
			{
				// Any failure here becomes an IllegalArgumentException. The outer catch prints it
				// after this finally block runs, so the method falls through to the error message
				// at its end.
				throw new IllegalArgumentException("Not an HTTP URL");
			}
			finally
			{
				// This runs on the return paths as well as on failure, closing the input, then the
				// output, then the connection.
				if(is != null)
				{
					is.close();
				}
				if(oStream != null)
				{
					oStream.close();
				}
				if(connection != null)
				{
					connection.close();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This line is reached only after an exception has reached the outer catch.
		return "Transaction Error: No Connection? Please configure your network settings";
	}

}
