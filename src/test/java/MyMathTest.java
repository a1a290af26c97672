/*
 * Checks the fixed-point helpers. toFP converts whole numbers and toRadians converts degrees. sin
 * and cos must be exact on the axes and within one unit between them. mul and div must keep signs,
 * and toInt must convert whole values exactly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MyMathTest {
	/**
	 * One in the fixed-point scale, so the expected values are built from whatever scale toFP
	 * uses.
	 */
	private static final long ONE = MyMath.toFP(1);

	private static long rad(int deg) {
		return MyMath.toRadians(MyMath.toFP(deg));
	}

	@Test
	public void sinAndCosAreExactOnTheAxesAndNinetyPointsDown() {
		// -90 is expected to give the same results as 270.
		int[] deg = { 0, 90, 180, 270, -90 };
		long[] sin = { 0, ONE, 0, -ONE, -ONE };
		long[] cos = { ONE, 0, -ONE, 0, 0 };
		for (int i = 0; i < deg.length; i++) {
			assertEquals(sin[i], MyMath.sin(rad(deg[i])));
			assertEquals(cos[i], MyMath.cos(rad(deg[i])));
		}
	}

	@Test
	public void sinAndCosBetweenTheAxes() {
		// The third argument lets each result be off by one unit of the fixed-point scale.
		assertEquals(ONE / 2, MyMath.sin(rad(30)), 1);
		assertEquals(-ONE / 2, MyMath.sin(rad(210)), 1);
		assertEquals(-ONE / 2, MyMath.sin(rad(330)), 1);
		assertEquals(ONE / 2, MyMath.cos(rad(60)), 1);
		assertEquals(-ONE / 2, MyMath.cos(rad(120)), 1);
		assertEquals(205887, MyMath.toRadians(MyMath.toFP(180)), 1);
	}

	@Test
	public void mulDivAndToInt() {
		assertEquals(MyMath.toFP(-6), MyMath.mul(MyMath.toFP(3), MyMath.toFP(-2)));
		assertEquals(ONE / 4, MyMath.mul(ONE / 2, ONE / 2));
		assertEquals(ONE / 4, MyMath.div(MyMath.toFP(1), MyMath.toFP(4)));
		assertEquals(-3 * ONE / 2, MyMath.div(MyMath.toFP(-6), MyMath.toFP(4)));
		assertEquals(-5, MyMath.toInt(MyMath.toFP(-5)));
		// A half added to 7 still converts to 7, so toInt does not round a half up.
		assertEquals(7, MyMath.toInt(MyMath.toFP(7) + ONE / 2));
	}
}
