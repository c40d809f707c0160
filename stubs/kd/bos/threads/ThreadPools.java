// Stand-in for the platform's ThreadPools: runs a task once on a thread of its own, which a short program waits for.
package kd.bos.threads;

public class ThreadPools {

	public static void executeOnce(String name, Runnable task) {
		new Thread(task, name).start();
	}
}
