/*
 * Recomputes the popup mediator when adLoadState changes. It uses the same rule as the
 * popupVisible source, so either change gives the same result: load finished and popup requested.
 */
package ads.nativepopup

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ButtonEnabledByStateObserver(private val liveData: MediatorLiveData<Boolean>, private val owner: OfferwallWebFragment):
    Observer<Int> {

    override fun onChanged(value: Int) {
        liveData.value = owner.adLoadState.value != 0
                && owner.popupVisible.value == true
    }
}
