/*
 * Public fields with no logic. Nothing here checks code or keeps isSensitive, sensitiveWords and
 * filterMsg consistent, so a reader tests code first and then reads the other fields as the server
 * filled them.
 */
package com.kwai.opensdk.kwaigame.client.model;

import java.util.List;

/**
 * The sensitive-word check of one text, as the server answers it: code 0 when checked (the bridge
 * hands 0 to the game as 1), else the error and its msg.
 */
public class SensitiveResult {
    public int code;
    public String msg;
    /** True when the text holds a word of the checked word lists. */
    public boolean isSensitive;
    /** The words found, in the order they occur. */
    public List<String> sensitiveWords;
    /** The text with each word found masked by '*'. */
    public String filterMsg;
}
