/*
 * Fling directions: LR, RL, TB, BT by velocity sign, or None.
 */
package com.soltato.reader.widget;

public enum SwipeDirection {
    LR, RL, TB, BT, None
}
