// Stand-in for Minecraft's text field: a click focuses it and selects its text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true, selected;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // no text is drawn here
    public void setTextColor(int textColor) {
    }

    @Override
    public void onClick() {
        selected = true;
    }

    // the host: typed text replaces the selection, else it goes at the end
    public void insertText(String text) {
        if (!editable) return;
        setValue((selected ? "" : value) + text);
        selected = false;
    }

    @Override
    public String label() {
        return "[" + value + "]";
    }
}
