package unnamed;

import com.galneno.indiui.IndiCommand;

// The country (edition) chooser over AppCanvas.families, shown by runStep(15).
// forced: no country is chosen yet, so the list offers Exit instead of Back.
public final class AutoCheckTask extends ItemList implements IndiCommandListener {

    public AutoCheckTask(boolean forced) {
        super(AppCanvas.strings[120], 0, LayoutConstants.overlayPanel);
        setColors(-16777216, -16777216, -16777216, -16777216);
        int selected = 0;
        for (int i = 0; i < AppCanvas.families.size(); i++) {
            CacheEntry entry = (CacheEntry) AppCanvas.families.elementAt(i);
            addItem(new FrameEntry(entry.name, null, null, 4, 0, 0, true, entry.phoneFont, false));
            if (AppCanvas.currentFamily != null ? entry.equals(AppCanvas.currentFamily) : entry.selected) {
                selected = i;
            }
        }
        selectIndex(selected);
        addCommand(forced ? AppCanvas.exitCommand : AppCanvas.backCommand);
        this.commandListener = this;
        AppCanvas.showScreen(this);
    }

    public final void commandAction(IndiCommand command) {
        if (command == CommandScreen.selectCommand) {
            int i = getSelectedIndex();
            if (i < 0) {
                return;
            }
            CacheEntry entry = (CacheEntry) AppCanvas.families.elementAt(i);
            AppCanvas.drawLoading();
            AppCanvas.setCurrentFamily(entry);
            AppCanvas.applyFamily(entry);
            AppCanvas.runStep(0);
        } else if (command == AppCanvas.exitCommand) {
            AppCanvas.runStep(-1);
        } else if (command == AppCanvas.backCommand) {
            AppCanvas.runStep(5);
        }
    }
}
