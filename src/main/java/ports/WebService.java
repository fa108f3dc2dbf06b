package ports;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import preference.Preferences;

/**
 * WebService.java
 * A high level class to manage communications with the server's webservices and translate responses
 */
public final class WebService
{

	private GloggerClient reader;
	private CommentClient comments; // also handles registration...
	private ComicClient uploader;
	/**
	 * Preferences are loaded at construction. listComments and fetchComment never reload them, so
	 * they use the values from construction or from the last reload by another method.
	 */
	private Preferences preferences = new Preferences();

	/** Creates the service clients */
	public WebService()
	{
		comments = new CommentClient();
		reader = new GloggerClient();
		uploader = new ComicClient();
	}

	/**
	 * Fetches a table of comments from the server
	 * @param startComment Index of the first comment to list
	 * @return The comment table
	 */
	public final String[][] listComments(int startComment)
	{
		// startComment is sent as a decimal number. The username is trimmed but not URL-encoded.
		String url = "http://" + preferences.getServerUrl() + "/glogger/listComments.php?startComment=" + startComment + "&source=cellphone" + "&clientusername=" + preferences.getUsername().trim();

		return reader.fetchTable(url);

	}

	/**
	 * Sends a reply to the recipient's image with the stored server, username and password
	 * @return int Corresponding to the server's answer "0", "1" or "2", or -1 for any other answer
	 */
	public final int registerUser(String recipient, String threadId, String message)
	{
		// Only exact answers count, so "0\n" or " 1" maps to -1.
		String regstr = comments.register(recipient, threadId, message, preferences.getServerUrl(), preferences.getUsername(), preferences.getPassword());
		if(regstr.equals("0"))
		{
			return 0;
		}
		else if(regstr.equals("1"))
		{
			return 1;
		}
		else if(regstr.equals("2"))
		{
			return 2;
		}
		else
		{
			return -1;
		}

	}


	/**
	 * Uploads image data to the server
	 * @param imageData The image bytes
	 * @param publicUrl Name under which the image is published
	 * @return The server's response
	 */
	public final String uploadImage(byte[] imageData, String publicUrl)
	{
		preferences.reload();
		return comments.uploadBytes(imageData, preferences.getServerUrl(), preferences.getUsername(), preferences.getPassword(), publicUrl);
	}

	/**
	 * Request a version of a comment from flatfiles on the server. This does this JIT,
	 * not trying to maintain a list locally.
	 * @param userName Name of file owner, who the index should be read from
	 * @param fileName Name of file e.g. 070423_232140
	 * @return ConversationData object or null pointer on failure
	 */
	public final ConversationData fetchComment(String userName, String fileName)
	{
		// userName and fileName are put into the URL unencoded.
		String url = "http://" + preferences.getServerUrl() + "/comment/phonecomment.php?filePrefix=" + fileName + "&username=" + userName;

		return reader.fetchDescription(url);
	}

	/**
	 * Post a short caption, comic file name and strip to the server
	 * @param shortTitle, A short description for the comic
	 * @param comicTitle Name with which the item will be publicly available
	 * @param strips A vector of the strips, exactly 4 are required
	 * @return String "1" for a wrong number of strips, else the server's response
	 */
	public final String postComic(Vector strips, String comicTitle, String shortTitle)
	{
		// The count is checked before any preferences reload or network call.
		if(strips.size() != 4)
		{
			return "1";
		}

		preferences.reload();
		return uploader.postComicAppend(strips, comicTitle, shortTitle, preferences.getUsername(), preferences.getPassword(), preferences.getServerUrl());
	}

	/**
	 * Load an image from the server's comic/album thumbnails dir into an Image
	 * @param directory Name of the username who owns the file
	 * @param fileName Name of file e.g. 070423_232140
	 * @return Image object or null pointer on failure
	 */
	public final Image loadThumbnail(String directory, String fileName)
	{

		preferences.reload();

		try
		{
			String fullpath = "http://" + preferences.getServerUrl() + "/glogger/users/" + directory + "/image_thumb_phone/" + fileName + ".jpg";
			return GloggerClient.fetchImage(fullpath);
		}
		catch(Exception e)
		{
			// Any failure while building or fetching the image yields null.
			return null;
		}

	}


	/**
	 * Sends the signup data to the server
	 * @return The server's response, or null on failure
	 */
	public static String signUpRequest(String username, String password, String password2, String email, String configInfo)
	{
		try
		{
			SignupClient signup = new SignupClient();
			// A fresh Preferences is read on every call because this method is static.
			return signup.postSignup(username, password, password2, email, configInfo, new Preferences().getServerUrl()); //Return the cgi result!
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// null comes only from an exception leaving postSignup, such as a null argument. Other
			// failures return its error text.
			return null;
		}
	}
}
