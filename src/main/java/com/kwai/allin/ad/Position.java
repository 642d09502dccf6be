/*
 * A mutable placement handed to the network's show call: a gravity plus expected sizes, the feed
 * pair used for feed ads and the plain pair for all others.
 */
package com.kwai.allin.ad;

import android.view.Gravity;

/**
 * Where an ad of one type is placed on the screen (a Gravity value) and the size the game
 * expects for it, in pixels (0: the network's own size).
 */
public class Position {
    /**
     * Bottom and horizontally centred, which is also what ADApi uses when no Position was set for
     * a type.
     */
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Package-private and zero until set, so code outside the package changes them only through
     * the setters.
     */
    int expertWidth;
    int expertHeight;
    int expertFeedWidth;
    int expertFeedHeight;

    public Position() {
    }

    public Position(int gravity) {
        this.gravity = gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setExpertWidth(int expertWidth) {
        this.expertWidth = expertWidth;
    }

    public void setExpertHeight(int expertHeight) {
        this.expertHeight = expertHeight;
    }

    public void setExpertFeedWidth(int expertFeedWidth) {
        this.expertFeedWidth = expertFeedWidth;
    }

    public void setExpertFeedHeight(int expertFeedHeight) {
        this.expertFeedHeight = expertFeedHeight;
    }
}
