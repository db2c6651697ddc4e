package com.tnkfactory.ad.cpp.login

import com.tnkfactory.framework.vo.ValueObject

/**
 * Receives a server reply; LoginFragment's nested listeners implement it.
 */
internal interface OnReturnListener {
    /**
     * The reply may be null, so implementations must check it before reading.
     */
    fun onReturn(vo: ValueObject?)
}
