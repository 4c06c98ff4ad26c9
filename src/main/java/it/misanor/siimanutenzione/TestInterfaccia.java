/*
 * Interface requiring one no-argument, no-result method named ciao.
 */
package it.misanor.siimanutenzione;

public interface TestInterfaccia {
	public void ciao();
}
