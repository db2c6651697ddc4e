/*
 * Gives each view id a fixed Int value; UNKNOWN is -1, and values differ from ordinals.
 */
package com.tnkfactory.ad.cpp

import androidx.annotation.Keep

@Keep
enum class CppMainViewId(val value: Int) {
    UNKNOWN(-1),

    PPI(1),
    CPS(2),
    FEED(3),
    SNS(4),
    SHOP(11),
    EVENT_1(101),
    EVENT_2(102),
    LOGIN(201),
    MY_MENU(202),
    POINT(203),
}
