/*
 * Base list item carrying a checked flag; setLabel accepts a label but stores nothing.
 */
package com.lordavia.gifmaker.provider;

public class BaseItem {
    private boolean checked;
    public void setLabel(String label) {}

    public void setChecked(boolean b) {
        checked = b;
    }

    public boolean isChecked() {
        return checked;
    }
}
