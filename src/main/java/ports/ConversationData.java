package ports;

import com.ralnonor.xmlparser.objectmodel.XmlElement;

import java.util.Vector;

/**
 * ConversationData.java
 * One image's conversation, read from its descriptor: the owner, the title and the replies
 */
public final class ConversationData
{
	private String owner;
	private String title;
	private String commentId;
	private Vector replies = new Vector();

	/** One reply: who sent it and what it says */
	public static final class Reply
	{
		private String sender;
		private String text;

		Reply(String sender, String text)
		{
			this.sender = sender;
			this.text = text;
		}

		public final String getSender()
		{
			return sender;
		}

		public final String getText()
		{
			return text;
		}
	}

	/**
	 * @param descriptor The descriptor's root element
	 */
	public ConversationData(XmlElement descriptor)
	{
		owner = childText(descriptor, "owner");
		title = childText(descriptor, "title");

		// Each subcomment element becomes one reply, in the order the Vector returns them.
		Vector subcomments = descriptor.getElementsByTagName("subcomment");
		for(int i = 0; i < subcomments.size(); i++)
		{
			XmlElement subcomment = (XmlElement) subcomments.elementAt(i);
			// Every subcomment needs a sender. elementAt(0) on an empty Vector throws, and this
			// ends the constructor.
			XmlElement sender = (XmlElement) subcomment.getElementsByTagName("sender").elementAt(0);
			// A reply with no message element gets the text "".
			replies.addElement(new Reply(sender.getAttribute("username"), childText(subcomment, "message")));
		}
	}

	/** The text of the first element below parent with the given tag, or "" */
	private static String childText(XmlElement parent, String tag)
	{
		Vector found = parent.getElementsByTagName(tag);
		// A missing tag gives "" rather than null.
		if(found.size() == 0)
		{
			return "";
		}
		return ((XmlElement) found.elementAt(0)).getText();
	}

	/** The image's owner, to whom a reply goes */
	public final String getRecipient()
	{
		return owner;
	}

	/**
	 * The author and the recipient are both the owner.
	 */
	public final String getAuthor()
	{
		return owner;
	}

	public final String getTitle()
	{
		return title;
	}

	public final int getReplyCount()
	{
		return replies.size();
	}

	public final Reply getReply(int i)
	{
		return (Reply) replies.elementAt(i);
	}

	/** Sets the image id of the conversation, read back by getThreadId */
	public final void setCommentId(String commentId)
	{
		this.commentId = commentId;
	}

	/**
	 * This is null until setCommentId is called, because the constructor never sets it.
	 */
	public final String getThreadId()
	{
		return commentId;
	}
}
