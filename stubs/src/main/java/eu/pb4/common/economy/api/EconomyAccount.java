// Stand-in for the Common Economy API's EconomyAccount: one player's balance in one currency.
package eu.pb4.common.economy.api;

public final class EconomyAccount {
    private long balance;

    EconomyAccount() {}

    public synchronized long balance() {
        return balance;
    }

    public synchronized void increaseBalance(long amount) {
        balance += amount;
    }

    public synchronized void decreaseBalance(long amount) {
        balance -= amount;
    }
}
