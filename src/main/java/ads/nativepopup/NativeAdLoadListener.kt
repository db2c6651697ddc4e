/*
 * Records the native ad outcome for OfferwallWebFragment. onLoad stores the item before posting
 * state 2, and onError posts 4. postValue lets the SDK callbacks arrive on any thread.
 */
package ads.nativepopup

import com.tnkfactory.ad.AdError
import com.tnkfactory.ad.AdItem
import com.tnkfactory.ad.AdListener
import com.tnkfactory.ad.NativeAdItem

internal class NativeAdLoadListener(private val owner: OfferwallWebFragment): AdListener() {

    override fun onError(adItem: AdItem, error: AdError) {
        owner.adLoadState.postValue(4)
    }

    override fun onLoad(adItem: AdItem) {
        owner.nativeAdItem = adItem as NativeAdItem
        owner.adLoadState.postValue(2)
    }
}
