public class Effects {
	public static void update() {
	}
}
