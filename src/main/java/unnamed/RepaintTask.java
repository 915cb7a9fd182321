package unnamed;

import java.util.TimerTask;

/**
 * Use this class to advance the game state and repaint the game screen
 * each time the timer fires.
 */
final class RepaintTask extends TimerTask
{
	// A private field for a reference to the canvas for whom we change
	// the screen.
	private GameScreen canvas;
	
	// This is the constructor method for the RepaintTask class. This creates
	// an instance of the repaint task for the game's canvas object.
	public RepaintTask(GameScreen gameScreen)
	{
		// Store the reference to the canvas object.
		canvas = gameScreen;
	}
	
	// This method is executed whenever the timer fires.
	public final void run()
	{
		// This makes the game move from one game state to another based on the
		// logic implemented in the 'tick()' method, and then draws all the sprites
		// for that game state.
		canvas.tick();
		// repaint only queues a paint request, so drawing happens later on the UI thread, after
		// tick has already changed the state.
		canvas.repaint();
	}
}
