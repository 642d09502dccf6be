/*
 * Getters supply the prompt's texts for the game's own dialog, doCert submits a name with an ID
 * card number, and closeCert closes the prompt.
 */
package com.kwai.common.user.gift;

/** The real-name certification prompt's texts and actions, and its gift activity. */
public interface KwaiGameCertInfo {
    void closeCert();

    void doCert(String name, String idCard);

    void fetchGiftActivity(KwaiGiftFetchListener giftFetchListener);

    boolean hasGiftActivity();

    String getButtonTitle();

    String getMessage();

    String getSubTitle();

    String getTitle();

    boolean isForceCert();
}
