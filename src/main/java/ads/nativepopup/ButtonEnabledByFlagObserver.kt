package ads.nativepopup

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ButtonEnabledByFlagObserver<T: Boolean>(liveData: MediatorLiveData<Boolean>, viewmodel: AdStateHolder):
    Observer<T> {

    private val owner: AdStateHolder = viewmodel
    private val liveData: MediatorLiveData<Boolean> = liveData

    /**
     * The emitted value is ignored; the result is recomputed from both sources. A null
     * popupVisible counts as false.
     */
    override fun onChanged(it: T) {
        liveData.value = owner.fragment.visibility.value != 0
                && owner.fragment.popupVisible.value == true
    }
}
