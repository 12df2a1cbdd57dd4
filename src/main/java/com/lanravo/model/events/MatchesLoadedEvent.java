package com.lanravo.model.events;

/**
 * Posted when the user's matches have been stored in the DB.
 */
public class MatchesLoadedEvent {
}
