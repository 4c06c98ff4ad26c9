/*
 * Abstract base; the constructor ignores its ints and subclasses implement Metodo.
 */
package it.misanor.siimanutenzione;

public abstract class TestAstratta implements TestInterfaccia {

	public TestAstratta(int from, int to) {
	}
	
	public abstract void Metodo();
}
