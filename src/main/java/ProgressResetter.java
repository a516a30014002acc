/**
 * Runnable that sets the given frame's progress bar back to zero and repaints it.
 */
class ProgressResetter implements Runnable {

	final Plaggi plaggi;

	ProgressResetter(Plaggi plaggi) {
		this.plaggi = plaggi;
	}

	@Override
	public void run() { // Resets the progress bar
		plaggi.jprb.setValue(0);
		plaggi.jprb.repaint();
	}
}
