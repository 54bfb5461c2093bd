/*
 * Callback interface whose implementers receive an IndiCommand through commandAction.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

public interface IndiCommandListener {
    void commandAction(IndiCommand indiCommand);
}
