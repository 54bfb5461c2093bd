package unnamed;

// The status reply to a share post: the status, msg, action and url of its <body>.
public final class StringRecord {
  /**
   * A plain holder whose fields stay null until assigned.
   */
  public String status;
  public String message;
  public String action;
  public String url;
}
