/*
 * Callback contract with one method that receives a URL and its post data.
 */
package unnamed;

public interface StringPairListener
{
    void accept(String url, String postData);
}
