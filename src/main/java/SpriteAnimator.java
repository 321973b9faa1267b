import javax.microedition.lcdui.Graphics;

// STUB: signatures only; to be filled.
public class SpriteAnimator {
	public Backdrop backdrop;
	public int x;
	public int y;

	public SpriteAnimator(Backdrop backdrop) { this.backdrop = backdrop; }
	public void play(int animation) { }
	public void play(int animation, int duration) { }
	public void restart(int animation) { }
	public void update() { }
	public boolean isPlaying() { return false; }
	public int getAnimation() { return 0; }
	public int getFrame() { return 0; }
	public int getFrameStep() { return 0; }
	public void draw(Graphics g, int anchor) { }
}
