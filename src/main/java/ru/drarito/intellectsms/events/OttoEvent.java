package ru.drarito.intellectsms.events;

/**
 * Base class for events posted on the Otto bus
 */

public class OttoEvent {
}
