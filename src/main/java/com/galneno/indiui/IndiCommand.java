/*
 * Holds one on-screen command: its label, optional description and icon, a kind and priority, a
 * touch area and an optional list of child commands.
 */
package com.galneno.indiui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Bounds;

public class IndiCommand {
    public String title;
    public String description;
    public Image icon;
    public Vector subCommands;
    public int kind;
    public int priority;
    public Bounds touchArea;

    public IndiCommand(String title, String description, Image icon, int kind, int priority) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.kind = kind;
        this.priority = priority;
    }

    /**
     * Adding a child turns this into a group: description and icon are cleared on every call, and
     * the list is created on first use with capacity and increment 1.
     */
    public final void addSubCommand(IndiCommand command) {
        if (this.subCommands == null) {
            this.subCommands = new Vector(1, 1);
        }
        this.description = null;
        this.icon = null;
        this.subCommands.addElement(command);
    }
}
