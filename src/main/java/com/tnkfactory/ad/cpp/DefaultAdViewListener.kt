/*
 * Supplies CppConfig's default listener by subclassing CppAdViewListener without overriding
 * anything.
 */
package com.tnkfactory.ad.cpp

class DefaultAdViewListener: CppAdViewListener()
