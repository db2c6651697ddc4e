// Stand-in for the outside ad SDK's TemplateLayoutUtils: hands out the default layout style.
package com.tnkfactory.ad;

public class TemplateLayoutUtils {

    public static TnkLayout getBlueTabStyle_01() {
        return new TnkLayout();
    }
}
