/*
 * A single no-argument action; its one abstract method also lets a lambda implement it.
 */
package app.assets;

public interface Callback {
    public void run();
}
