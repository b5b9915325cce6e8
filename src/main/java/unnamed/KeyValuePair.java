package unnamed;

/**
 * Represents a name/value pair.
 */
public class KeyValuePair
{
  /**
   * Both fields start null, and the setters accept any value, including null.
   */
  private String key;
  private String value;

  /**
   * @return key string
   */
  public String getKey()
  {
    return key;
  }

  /**
   * @param key key string
   */
  public void setKey(String key)
  {
    this.key = key;
  }

  /**
   * @return value string
   */
  public String getValue()
  {
    return value;
  }

  /**
   * @param value value string
   */
  public void setValue(String value)
  {
    this.value = value;
  }
}
