/*
 * Fixed-size worker pool with a first-in, first-out task queue. getInstance keeps one pool per
 * queue name and creates a two-thread pool the first time a name is asked for. execute appends a
 * task and wakes the waiting workers. Each worker takes the head task under the queue's lock and
 * runs it after releasing the lock, looping with no exit.
 */
package com.sina.sinababyfaq.core;

import java.util.HashMap;
import java.util.LinkedList;

public class ThreadPool {
	static final int THREADCOUNT = 2;// 定义的线程池里缺省的线程数

	private static HashMap<String, ThreadPool> _instance = new HashMap<String, ThreadPool>();

	public static ThreadPool getInstance(String queueName) {
		ThreadPool result = null;
		synchronized (ThreadPool.class) {
			result = _instance.get(queueName);
			if (result == null) {
				result = new ThreadPool(THREADCOUNT);
				_instance.put(queueName, result);
			}
		}
		return result;
	}

	private final PoolWorker[] _threads;// 线程管理数组

	private final LinkedList<Runnable> _queue;// 任务队列

	public ThreadPool(int threadNum) {

		_queue = new LinkedList<Runnable>();

		_threads = new PoolWorker[threadNum];

		for (int i = 0; i < threadNum; i++) {
			_threads[i] = new PoolWorker();
			_threads[i].start();
		}
	}

	public void execute(Runnable task) {

		synchronized (_queue) {

			_queue.addLast(task);
			_queue.notifyAll();
		}
	}

	public void clear() {

		synchronized (_queue) {
			try {
				for (int i = 0; i < _threads.length; i++) {
					// Interrupting a waiting worker only wakes it: its loop catches the
					// interruption and, once it reacquires the lock and finds the cleared queue
					// empty, waits again.
					_threads[i].interrupt();
				}
				_queue.clear();
			} catch (Exception e) {

			}
		}
	}

	// 内部类，实现线程池的内部功能
	private class PoolWorker extends Thread {

		@Override
		public void run() {
			Runnable r;

			while (true) {
				synchronized (_queue) {
					while (_queue.isEmpty()) {
						try {
							_queue.wait();
						} catch (InterruptedException ie) {

						}
					}

					// 取出任务执行
					r = _queue.removeFirst();
				}

				// Catching RuntimeException keeps one failing task from ending the worker thread.
				try {
					r.run();
				} catch (RuntimeException e) {
				}
			}
		}
	}

}
