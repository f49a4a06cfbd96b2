package com.welmerex.gaea.client.core.event;

/**
 * An event that EventManager hands to a module.
 */
public class EventObj {
}
