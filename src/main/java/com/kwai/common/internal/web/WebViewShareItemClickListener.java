/*
 * Callback through which WebViewShareDialog hands over the tapped target, after the dialog has
 * dismissed itself.
 */
package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

/** A share target chosen in WebViewShareDialog. */
public interface WebViewShareItemClickListener {
    void onClick(AllInWebViewShareOption shareOption);
}
