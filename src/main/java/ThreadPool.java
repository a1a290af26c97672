/*
 * A fixed pool of five worker threads polls a shared FIFO Vector of ThreadTask items, taking them
 * under a common lock and running each one. init creates the singleton and starts the workers.
 * distroy asks them to stop at their next loop check and drops the instance, so getInstance
 * returns null until init runs again.
 */
import java.util.Vector;

public class ThreadPool {
	/* 单例对象 */
	private static ThreadPool instance=null;
	
	private static byte[] lock = new byte[0];

	/* 线程池大小*/
	private final byte poolSize = 5;

	/* 任务向量表 */
	private Vector taskVc = new Vector();

	/* 工作者数组 */
	private ThreadWorker[] workerArr = new ThreadWorker[poolSize];

	/** 构造ThreadPool类 */
	private ThreadPool() {
		/*
		 * 创建工作者进程*/
		for (int i = 0; i < poolSize; i++) {
			workerArr[i] = new ThreadWorker();
		}
	}

	
	public void addTask(ThreadTask task) {
		synchronized (lock) {
			taskVc.addElement(task);
		}
	}

	/**
	 * Removes and returns the oldest task, or null if the queue is empty. The lock makes this take
	 * atomic across workers.
	 */
	private ThreadTask getTask() {
		synchronized (lock) {
			ThreadTask task = null;
			if (taskVc.isEmpty()) {
				task = null;
			} else {
				task = (ThreadTask) taskVc.elementAt(0);
				taskVc.removeElement(task);
			}
			return task;
		}
	}

	public void distroy() {
		for (int i = 0; i < poolSize; i++) {
			workerArr[i].isRun = false;
		}		
		instance=null;
	}


	  public static synchronized void init()
	  {
	    if (instance == null) instance =new ThreadPool();
	  }
	  public static ThreadPool getInstance()
	  {
	    return instance;
	  }
	

	class ThreadWorker extends Thread {
		private volatile boolean isRun = true;
	
		public ThreadWorker() {
			start();
		}

		/** 工作函数 */
		public void run() {
			// Idle workers sleep 30 ms between checks. Another worker may take the task first, so
			// getTask can return null.
			while (isRun) {
				while (isRun && taskVc.isEmpty()) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace(); 
					}
				}
				ThreadTask task = getTask();
				if (task != null) {
					// A task that throws ends only itself; the worker goes on with the queue.
					try {
						task.exe();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		
	}
}
