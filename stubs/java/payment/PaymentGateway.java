package payment;

/**
 * Stands in for the online payment gateway, which is not rebuilt here. pay() takes no money and
 * talks to no service: it only answers the current paid setting, which starts false (unpaid) and
 * is changed only by setPaid (for tests).
 */
public class PaymentGateway {
    private static boolean paid = false;

    public static boolean pay(String email, String name, double amount, String phone, String transactionId) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
