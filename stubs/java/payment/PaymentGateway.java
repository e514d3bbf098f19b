package payment;

/**
 * Stands in for the online payment gateway, which is not rebuilt here. pay() takes no money and
 * talks to no service: it only answers its paid field, which is false (unpaid); nothing here
 * changes it.
 */
public class PaymentGateway {
    private static boolean paid = false;

    public static boolean pay(String email, String name, double amount, String phone, String transactionId) {
        return paid;
    }
}
