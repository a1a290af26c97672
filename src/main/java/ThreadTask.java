/**
 * 任务接口
 */

public abstract interface ThreadTask {
	/**
	 * Performs one unit of work; a pool worker prints and skips any Exception it throws.
	 */
	public abstract void exe();
}
