package com.kwai.opensdk.allin.internal.bind;

/**
 * The game's handler for binding a tourist account, held weakly by KwaiAPIFactory.setBindHandler.
 */
public interface IBindHandler {
}
