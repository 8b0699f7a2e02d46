/*
 * Field-less bus event posted to ask for the current run state.
 */
package ru.drarito.intellectsms.events;

public class QueryRunStateEvent extends OttoEvent {
}
