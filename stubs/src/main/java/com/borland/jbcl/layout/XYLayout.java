/*
 * Stand-in for the JBuilder class com.borland.jbcl.layout.XYLayout, which is not served by any
 * registry. Written from its callers: a layout that places each component at the absolute
 * position of its XYConstraints.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places components at absolute positions. A width or height of -1 (or less) in the constraints
 * takes the component's preferred size. The preferred size of the container covers all
 * components, unless a size was given to the layout.
 */
public class XYLayout implements LayoutManager2, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;
    private Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

    public XYLayout() {
    }

    public XYLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof XYConstraints) {
            constraints.put(comp, (XYConstraints) ((XYConstraints) constraint).clone());
        } else {
            constraints.put(comp, new XYConstraints());
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        constraints.put(comp, new XYConstraints());
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private Dimension bounds(Component comp, XYConstraints c) {
        Dimension pref = comp.getPreferredSize();
        return new Dimension(c.width <= 0 ? pref.width : c.width, c.height <= 0 ? pref.height : c.height);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private Dimension layoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int w = 0;
            int h = 0;
            if (width > 0 && height > 0) {
                w = width;
                h = height;
            } else {
                for (Component comp : parent.getComponents()) {
                    XYConstraints c = constraints.getOrDefault(comp, new XYConstraints());
                    Dimension d = bounds(comp, c);
                    w = Math.max(w, c.x + d.width);
                    h = Math.max(h, c.y + d.height);
                }
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            for (Component comp : parent.getComponents()) {
                XYConstraints c = constraints.getOrDefault(comp, new XYConstraints());
                Dimension d = bounds(comp, c);
                comp.setBounds(in.left + c.x, in.top + c.y, d.width, d.height);
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    public String toString() {
        return "XYLayout[width=" + width + ",height=" + height + "]";
    }
}
