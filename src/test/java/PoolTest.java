/*
 * Checks the pool caches after booting the headless device. Loading the same av or image with the
 * same key and slot must return the same object. Another variant, another slot or slot -1 must
 * load afresh. clear drops only the given slot, and missing files give null.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoolTest {
	@BeforeClass
	public static void boot() {
		RecGraphics.boot();
	}

	@Test
	public void avsAreCachedPerSlotAndKeyUntilTheSlotIsCleared() {
		Av a = Pool.getAvFromPool("/test/a.av", "pics", false, 0);
		assertNotNull(a);
		assertSame(a, Pool.getAvFromPool("/test/a.av", "pics", false, 0));
		// Changing only the boolean gives a different object, so the flag is part of the cache
		// key.
		assertNotSame(a, Pool.getAvFromPool("/test/a.av", "pics", true, 0));
		assertNotSame(a, Pool.getAvFromPool("/test/a.av", "pics", new String[] { "t.png" }, new String[] { "u.png" }, null, null, -1, false, false, 0));
		Av b = Pool.getAvFromPool("/test/a.av", "pics", false, 1);
		assertNotSame(a, b);
		// slot -1 is never cached
		assertNotSame(Pool.getAvFromPool("/test/a.av", false), Pool.getAvFromPool("/test/a.av", false));
		Pool.clear(0);
		assertNotSame(a, Pool.getAvFromPool("/test/a.av", "pics", false, 0));
		assertSame(b, Pool.getAvFromPool("/test/a.av", "pics", false, 1));
		assertNull(Pool.getAvFromPool("/test/none.av", "pics", false, 0));
	}

	@Test
	public void imagesAreCachedPerSlotAndMissingOnesAreNull() {
		Image i = Pool.getImageFromPool("/test/pics/t.png", 2);
		assertNotNull(i);
		assertSame(i, Pool.getImageFromPool("/test/pics/t.png", 2));
		assertNotSame(i, Pool.getImageFromPool("/test/pics/t.png", -1));
		Pool.clear(2);
		assertNotSame(i, Pool.getImageFromPool("/test/pics/t.png", 2));
		assertNull(Pool.getImageFromPool("/test/pics/none.png", 2));
	}
}
