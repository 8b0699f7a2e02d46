/*
 * Field-less bus event posted when the run switch is turned off.
 */
package ru.drarito.intellectsms.events;

public class DisconnectEvent extends OttoEvent {

    @Override
    public String toString() {
        return "DisconnectEvent{}";
    }
}
