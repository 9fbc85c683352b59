/*
 * Stand-in for the JBuilder class com.borland.jbcl.layout.XYConstraints, which is not served by
 * any registry. Written from its callers: the position and size of one component in an XYLayout.
 */
package com.borland.jbcl.layout;

/**
 * Absolute position and size of a component. A width or height of -1 (or less) means the
 * component's preferred size.
 */
public class XYConstraints implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    int x;
    int y;
    int width;
    int height;

    public XYConstraints() {
        this(0, 0, 0, 0);
    }

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Object clone() {
        return new XYConstraints(x, y, width, height);
    }

    public String toString() {
        return "XYConstraints[" + x + "," + y + "," + width + "," + height + "]";
    }
}
