package com.symbol.zebravolumecontrol;

/**
 * Element type of ConnectToService's queue; nothing reads a member of it.
 */
public class Event {
}
