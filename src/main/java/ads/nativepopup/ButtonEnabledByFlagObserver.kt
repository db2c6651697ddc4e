/*
 * Recomputes the popup mediator when popupVisible changes. The result is true only once the ad
 * load has finished and the page has asked for the popup.
 */
package ads.nativepopup

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ButtonEnabledByFlagObserver(private val liveData: MediatorLiveData<Boolean>, private val owner: OfferwallWebFragment):
    Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        liveData.value = owner.adLoadState.value != 0
                && owner.popupVisible.value == true
    }
}
