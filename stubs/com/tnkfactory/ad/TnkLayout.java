// Stand-in for the outside ad SDK's TnkLayout: an offerwall layout style, held by CppConfig.
package com.tnkfactory.ad;

public class TnkLayout {
}
