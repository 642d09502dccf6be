package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

/** The game's listener of a web page it opened through AllInWebViewClient. */
public interface AllInWebViewClientListener {
    /** The player chose a share target in the page's share dialog; the game shares the page. */
    void didClickWebViewShareOption(AllInWebViewShareOption option);
}
