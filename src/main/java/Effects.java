// The per-frame animation of what play draws besides the table: the in-game menus tick here, as
// GameController ticks its own menus in every other state.
public class Effects {
	public static void update() {
		Menu.tick();
	}
}
