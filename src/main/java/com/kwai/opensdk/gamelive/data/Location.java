package com.kwai.opensdk.gamelive.data;

/**
 * Where the anchor is, offered by GameLiveListener.getLocation.
 */
public class Location {
}
