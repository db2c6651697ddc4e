/*
 * Suspends for one second, then posts remainingMillis minus 1000 to the fragment's timeLeft, so
 * 5000 posts 4000.
 */
package com.tnkfactory.ad.cpp.login

import com.tnkfactory.ad.cpp.login.LoginFragment.PhoneVerificationCallback
import kotlinx.coroutines.delay

internal class CountdownTask internal constructor(private val owner: PhoneVerificationCallback, private val remainingMillis : Long) {
    suspend fun run() {
        delay(1000)
        owner.loginFragment.timeLeft.postValue(remainingMillis - 1000)
    }
}
