import javax.microedition.lcdui.Graphics;

// Plays the sequences of an animation set. A sequence started with play counts as playing until
// it ends; one started with restart loops and never counts as playing.
public class SpriteAnimator {
	public Backdrop backdrop;
	public int x;
	public int y;
	private int animation;
	private int step;
	private int tick;
	private boolean playing;
	// Updates left for play(animation, duration); -1 plays the sequence once.
	private int remaining;

	public SpriteAnimator(Backdrop backdrop) { this.backdrop = backdrop; }

	public void play(int animation) {
		play(animation, -1);
	}

	public void play(int animation, int duration) {
		start(animation);
		playing = true;
		remaining = duration;
	}

	// Creature.tick calls this on every update while nothing plays, so a loop already running
	// is left alone.
	public void restart(int animation) {
		if (playing || this.animation != animation) {
			start(animation);
		}
		playing = false;
	}

	private void start(int animation) {
		this.animation = animation;
		step = 0;
		tick = 0;
	}

	public void update() {
		if (remaining > 0 && --remaining == 0) {
			playing = false;
		}
		if (++tick >= backdrop.ticks[animation]) {
			tick = 0;
			if (++step >= backdrop.sequences[animation].length) {
				step = 0;
				if (remaining < 0) {
					playing = false;
				}
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getAnimation() {
		return animation;
	}

	public int getFrame() {
		return step;
	}

	public int getFrameStep() {
		return step;
	}

	public void draw(Graphics g, int anchor) {
		backdrop.draw(g, backdrop.frameFor(animation, step), x, y, anchor);
	}
}
