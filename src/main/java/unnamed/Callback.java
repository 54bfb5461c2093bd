/*
 * Defines a one-method callback type that is handed a PageResponse.
 */
package unnamed;

public interface Callback {
    public void handle(PageResponse response);
}
