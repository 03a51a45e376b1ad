// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * One endpoint. Returns the envelope's data (a Map, a List, any Gson-serialisable object, or
 * null for none), or a {@link Reply} to choose the success msg as well. Refuses by throwing
 * {@link Refusal}.
 */
public interface Route {
    Object handle(Request req);
}
