package com.kwai.opensdk.allin.internal.bind;

/**
 * A listener for account bind results, registered through KwaiAPIFactory.registerBindListener.
 */
public interface IBindListener {
}
