package ru.drarito.intellectsms.events;

/**
 * Posted when the run state changes, with a description that is shown to the user.
 */
public class RunStateEvent extends OttoEvent {

    /**
     * The run row's subtitle shows this text unchanged, so it must already be readable by the
     * user.
     */
    private final String description;

    public RunStateEvent(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "RunStateEvent{" +
                "description='" + description + '\'' +
                '}';
    }
}
