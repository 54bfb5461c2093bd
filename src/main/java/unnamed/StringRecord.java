package unnamed;

public final class StringRecord {
  public String primary;
  public String secondary;
  public String tertiary;
  public String quaternary;
}
