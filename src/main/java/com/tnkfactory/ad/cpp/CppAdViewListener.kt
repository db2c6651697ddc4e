package com.tnkfactory.ad.cpp

/**
 * Listener for the ad views that CppConfig carries; DefaultAdViewListener extends it.
 */
open class CppAdViewListener
