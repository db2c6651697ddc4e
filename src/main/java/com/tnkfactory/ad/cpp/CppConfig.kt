/*
 * Holds the cpp ad view settings (layout, popup button visibility and listener), each with a
 * default, set directly or through Builder's chained setters.
 */
package com.tnkfactory.ad.cpp

import androidx.annotation.Keep
import com.tnkfactory.ad.TemplateLayoutUtils
import com.tnkfactory.ad.TnkLayout

@Keep
data class CppConfig(
    var tnkLayout: TnkLayout = TemplateLayoutUtils.getBlueTabStyle_01(),
    var visiblePopupBtn: Boolean = true,
    var listener: CppAdViewListener = DefaultAdViewListener(),
) {

    @Keep
    class Builder {


        /**
         * Each Builder fills one config, and build returns that same object, so setters called
         * afterwards change it too.
         */
        private val config = CppConfig()

        fun tnkLayout(tnkLayout: TnkLayout): Builder {
            config.tnkLayout = tnkLayout
            return this
        }

        fun visiblePopupBtn(visiblePopupBtn: Boolean): Builder {
            config.visiblePopupBtn = visiblePopupBtn
            return this
        }

        fun listener(listener: CppAdViewListener): Builder {
            config.listener = listener
            return this
        }

        fun build() = config
    }

}
