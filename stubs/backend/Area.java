// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * One area of routes (account, loan, recycle, ...). Backend's constructor installs each area,
 * which registers its routes and pages on the backend.
 */
public interface Area {
    void register(Backend backend);
}
