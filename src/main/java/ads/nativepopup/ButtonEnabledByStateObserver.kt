package ads.nativepopup

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ButtonEnabledByStateObserver<T: Int>(liveData: MediatorLiveData<Boolean>, viewmodel: OfferwallWebFragment):
    Observer<T> {

    private val owner: OfferwallWebFragment = viewmodel
    private val liveData: MediatorLiveData<Boolean> = liveData

    /**
     * The emitted value is ignored; the result is recomputed from both sources. A null
     * popupVisible counts as false.
     */
    override fun onChanged(it: T) {
        liveData.value = owner.visibility.value != 0
                && owner.popupVisible.value == true
    }
}
