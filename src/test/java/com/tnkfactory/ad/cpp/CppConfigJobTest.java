/*
 * Plain JUnit checks that need no Android runtime. The builder test checks an untouched builder's
 * defaults, that each setter's value reaches the built config, and that a second build returns the
 * very same config. The enum test pins every constant's name and number, in declaration order.
 */
package com.tnkfactory.ad.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tnkfactory.ad.TnkLayout;

import org.junit.Test;

public class CppConfigJobTest {

    @Test
    public void builderSetsTheConfigItBuildsOverTheDefaults() {
        CppConfig defaults = new CppConfig.Builder().build();
        assertNotNull(defaults.getTnkLayout());
        assertTrue(defaults.getVisiblePopupBtn());
        assertTrue(defaults.getListener() instanceof DefaultAdViewListener);

        TnkLayout layout = new TnkLayout();
        CppAdViewListener listener = new CppAdViewListener();
        CppConfig.Builder builder = new CppConfig.Builder();
        CppConfig config = builder.tnkLayout(layout).visiblePopupBtn(false).listener(listener).build();
        assertSame(layout, config.getTnkLayout());
        assertFalse(config.getVisiblePopupBtn());
        assertSame(listener, config.getListener());
        // A second build returns the same instance, so the builder holds one config instead of
        // making a new one each time.
        assertSame(config, builder.build());
    }

    @Test
    public void mainViewIdsKeepTheirValues() {
        StringBuilder ids = new StringBuilder();
        for (CppMainViewId id : CppMainViewId.values()) {
            ids.append(id).append('=').append(id.getValue()).append(' ');
        }
        // One string covers every constant, so a renamed, renumbered, added or reordered constant
        // fails here.
        assertEquals("UNKNOWN=-1 PPI=1 CPS=2 FEED=3 SNS=4 SHOP=11 EVENT_1=101 EVENT_2=102 LOGIN=201 MY_MENU=202 POINT=203 ", ids.toString());
    }
}
