package unnamed;

/**
 * Represents a data row with title, subtitle, payload, and URL.
 */
public class DataRecord
{
  public String title;
  public String subtitle;
  public UiNode payload;
  public String url;

  /**
   * Create a record with the provided payload node.
   */
  public DataRecord(UiNode payload)
  {
    // Only payload is set here; title, subtitle and url start null.
    this.payload = payload;
  }
}
