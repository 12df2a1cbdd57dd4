package com.lanravo.util;

/**
 * Game settings sent by the server; a setting's JSON name is the constant's name.
 */
public enum GameSetting {
    HEARTBEAT_STATUS, HEARTBEAT_SECONDS, EXIT_ALLOWED, MAX_PLAY_AGAIN_Z, MAX_PLAY_AGAIN_CASH
}
