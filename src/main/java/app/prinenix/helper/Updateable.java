/*
 * Single-method callback type: implementers decide what calling update() does.
 */
package app.prinenix.helper;

public interface Updateable {
    void update();

}
