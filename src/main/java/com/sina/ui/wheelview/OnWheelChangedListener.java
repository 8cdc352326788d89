package com.sina.ui.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * 
     * @param wheel WHEEL instance
     * @param oldValue 老状态
     * @param newValue 新状态
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
