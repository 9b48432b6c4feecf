package com.bririren.framework;

/**
 * Shows the value of a field in its own way.
 */
public interface RendererDelegate {

    String render(Object value);
}
