// Stand-in for the outside ad SDK's AdError: the failure handed to AdListener.onError.
package com.tnkfactory.ad;

public class AdError {
}
