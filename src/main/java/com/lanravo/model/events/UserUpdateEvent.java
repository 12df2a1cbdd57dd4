/*
 * Empty event type; posting it signals an update without any payload.
 */
package com.lanravo.model.events;

public class UserUpdateEvent {
}
