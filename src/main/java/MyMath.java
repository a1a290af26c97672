/**
 * 64-bit fixed-point maths: 16 fractional bits, so 1.0 is 65536. Angles follow the screen: y grows
 * down, so 90 degrees points down.
 */
public class MyMath {
	private static final int SHIFT = 16;

	private static final long ONE = 1L << SHIFT;

	// PI in fixed point
	private static final long PI = 205887;

	// sin of 0..90 degrees in fixed point; 0 and 90 are exact
	private static final int[] SIN_TABLE = {
		0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
		11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
		22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
		32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
		42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
		50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
		56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
		61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
		64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
		65536
	};

	public static long toFP(int i) {
		return ((long) i) << SHIFT;
	}

	public static int toInt(long fp) {
		return (int) (fp >> SHIFT);
	}

	public static long mul(long a, long b) {
		// Overflows once the raw product passes 2^63, e.g. two operands above about 46341.0.
		return (a * b) >> SHIFT;
	}

	public static long div(long a, long b) {
		// a << 16 needs an integer part under 2^31; b 0 throws ArithmeticException.
		return (a << SHIFT) / b;
	}

	/**
	 * Fixed-point degrees to fixed-point radians.
	 */
	public static long toRadians(long fpDegrees) {
		// Multiplying before dividing keeps precision: 90.0 (5898240) * 205887 / 11796480 =
		// 102943, about PI/2.
		return fpDegrees * PI / (180 * ONE);
	}

	/**
	 * Sine of fixed-point radians, looked up per whole degree (rounded to the nearest).
	 */
	public static long sin(long fpRadians) {
		// rad*180 over PI gives degrees, the scales cancel; adding PI/2 rounds to nearest, e.g.
		// 102943 gives 90.
		long n = fpRadians * 180;
		long deg = n >= 0 ? (n + PI / 2) / PI : -((-n + PI / 2) / PI);
		// Java's % keeps the sign, so -30 stays -30 and sinDeg adds 360.
		return sinDeg((int) (deg % 360));
	}

	public static long cos(long fpRadians) {
		// cos x = sin(x + 90 degrees).
		return sin(fpRadians + toRadians(toFP(90)));
	}

	private static long sinDeg(int deg) {
		if (deg < 0) {
			deg += 360;
		}
		// Other quadrants by symmetry: sin(180-d) = sin d and sin(d+180) = -sin d.
		if (deg <= 90) {
			return SIN_TABLE[deg];
		} else if (deg <= 180) {
			return SIN_TABLE[180 - deg];
		} else if (deg <= 270) {
			return -SIN_TABLE[deg - 180];
		}
		return -SIN_TABLE[360 - deg];
	}
}
