/*
 * Single-method unit of work that a worker thread takes from its queue and executes.
 */
package app.brisatra.screens;

public interface QueuedTask {
    void execute();
}
