/*
 * A plain options object with public fields. By default the page is portrait, shows its toolbar,
 * title and progress, offers no sharing, and clears its cache on close.
 */
package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;

/** How a game web page opened through AllInWebViewClient looks. */
public class AllInWebViewConfig {
    public boolean hideToolbar;
    public boolean hideTitle;
    public boolean hideProgress;
    /** The share targets offered: the sum of AllInWebViewShareOption flags; 0 hides sharing. */
    public int shareOptions;
    public AllInWebViewOrientation orientation = AllInWebViewOrientation.PORTRAIT;
    /** Whether the page's cache is cleared when it closes. */
    public boolean clearCache = true;
}
