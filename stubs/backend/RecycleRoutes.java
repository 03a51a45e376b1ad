// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * Phone recycling: assessment, orders, lease, invoice, renewal and buy-back.
 */
public class RecycleRoutes implements Area {

    @Override
    public void register(Backend backend) {
    }
}
