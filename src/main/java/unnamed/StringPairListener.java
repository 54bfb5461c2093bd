package unnamed;

public interface StringPairListener
{
    void accept(String key, String value);
}
