/*
 * Rewraps the live SDK's bundle as this package's type by handing it to the parent's constructor.
 */
package com.kwai.opensdk.gamelive.data;

/**
 * The room's counts the live SDK pushes to the anchor, as handed to GameLiveListener.
 */
public class QLiveDataBundle extends com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle {
    public QLiveDataBundle(com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle bundle) {
        super(bundle);
    }
}
