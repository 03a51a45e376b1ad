// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * Loans, fees, repayment, instalments and coupons.
 */
public class LoanRoutes implements Area {

    @Override
    public void register(Backend backend) {
    }
}
