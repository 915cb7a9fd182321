/*
 * Stand-in for the outside smapps library, which can't be had here: only the member that
 * GameScreen and MainCanvas implement.
 */
package smapps;

/**
 * Receives the id of the action a soft key or popup choice stands for.
 */
public interface SoftKeyListener {

    void onAction(int id);
}
