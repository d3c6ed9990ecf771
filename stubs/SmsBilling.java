/**
 * Stand-in for the carrier's paid SMS billing service, which can't be had here. It sends nothing
 * and always answers unpaid; only a test's own call to setPaid changes that.
 */
public class SmsBilling {

    private static boolean paid = false;

    private SmsBilling() {
    }

    /**
     * For tests only: the answer that charge gives from now on.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Asks the carrier to charge for the command ("01" or "07"); true once it is paid.
     */
    public static boolean charge(String command) {
        return paid;
    }
}
