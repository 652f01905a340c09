// Stand-in for Vault's Economy API; the stand-in Vault plugin provides it.
package net.milkbowl.vault.economy;

public interface Economy {
	boolean has(String player, double amount);

	double getBalance(String player);

	void withdrawPlayer(String player, double amount);

	void depositPlayer(String player, double amount);
}
