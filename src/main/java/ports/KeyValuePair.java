package ports;

/**
 * KeyValuePair.java
 *
 * Holds a key and its value
 */

public final class KeyValuePair
{

	private String key;
	private String value;

	/**
	 * key and value are set only here and never change afterwards.
	 */
	public KeyValuePair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
	public final String getValue()
	{
		return value;
	}

	public final String getKey()
	{
		return key;
	}

}
