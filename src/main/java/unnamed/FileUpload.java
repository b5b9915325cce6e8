package unnamed;

/**
 * Represents a file to upload.
 */
public class FileUpload
{
  public String fileName = null;
  public String mimeType = null;
  public String fieldName = null;
  public byte data[] = null;
  /**
   * length starts at 0 and is set separately from data.length.
   */
  public int length = 0;
  public String remoteUrl = null;
}
