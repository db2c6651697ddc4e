package webclient

import android.webkit.WebChromeClient

/**
 * The chrome client of the help and notice web pages.
 */
class HelpWebChromeClient : WebChromeClient()
