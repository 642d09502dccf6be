package com.kwai.common.user.gift;

/** Receives the certification gift-activity events of the game. */
public interface KwaiGameCertListener {
}
