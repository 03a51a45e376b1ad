// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * Verification chain: auth steps, contacts, company, bank cards, mobile operator check, quota.
 */
public class AuthRoutes implements Area {

    @Override
    public void register(Backend backend) {
    }
}
