// Stand-in for the floating window library's base class: a window that can be added and removed.
package com.floatwindow.base;

public abstract class BaseFloatWindow {

    public abstract void addWindow();

    public abstract void removeWindow();
}
