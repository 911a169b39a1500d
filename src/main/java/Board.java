/**
 * Road layout of the crossroads: the edges of each road's two lanes, from which a vehicle's lane
 * centre is taken, and the stop line before the crossing for each direction.
 */
public final class Board {
	/**
	 * Lane 0 lies between this edge and leftBottom, centred at (137 + 123) / 2 = 130.
	 */
	int leftTop0 = 137;

	int leftTop1 = 109;

	int leftBottom = 123;

	int rightTop0 = 81;

	int rightTop1 = 109;

	int rightBottom = 95;

	int topLeft0 = 60;

	int topLeft1 = 88;

	int topRight = 74;

	int bottomLeft0 = 116;

	int bottomLeft1 = 88;

	int bottomRight = 102;

	int right = 60;

	int left = 116;

	int bottom = 81;

	int top = 137;
}
