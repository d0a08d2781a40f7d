/*
 * Wraps one mutable int index so it can be shared and updated by reference.
 */
package com.lordavia.gifmaker.provider;

public class IndexHolder {
    public IndexHolder(int index) {
        this.index = index;
    }
    public int index;
}
