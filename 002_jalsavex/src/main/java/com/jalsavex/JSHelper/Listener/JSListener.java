package com.jalsavex.JSHelper.Listener;

/**
 * A listener that an option class is told about.
 */
public interface JSListener {
}
