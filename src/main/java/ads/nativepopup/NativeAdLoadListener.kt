package ads.nativepopup

import com.tnkfactory.ad.AdError
import com.tnkfactory.ad.AdItem
import com.tnkfactory.ad.AdListener
import com.tnkfactory.ad.NativeAdItem

internal class NativeAdLoadListener(owner: OfferwallWebFragment): AdListener() {

    private val owner: OfferwallWebFragment = owner

    override fun onError(adItem: AdItem, error: AdError) {
        // postValue works from any thread, and the change reaches observers on the main thread.
        owner.visibility.postValue(4)
    }

    override fun onLoad(iAdItem: AdItem) {
        // The item is stored before state 2 is posted, so observers reacting to 2 find it set.
        owner.nativeAdItem = iAdItem as NativeAdItem
        owner.visibility.postValue(2)
    }
}
