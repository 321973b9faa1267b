// Repaints the canvas at a steady rate, so screens drawn while the game thread loads still show.
public class RefreshTask implements Runnable {
	private final Device canvas;

	public RefreshTask(Device canvas) {
		this.canvas = canvas;
	}

	public void run() {
		try {
			for (;;) {
				Thread.sleep(100L);
				canvas.repaint();
			}
		} catch (InterruptedException e) {
		}
	}
}
