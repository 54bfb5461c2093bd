/*
 * Mutable pair of a label string and its MenuSettings form, both public.
 */
package unnamed;

public final class LabelEntry
{

    public String label;
    public MenuSettings form;
}
