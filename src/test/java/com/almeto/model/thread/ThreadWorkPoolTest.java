/*
 * Checks ThreadWorkPool's concurrency bound and work states using latch-blocked works. Each work
 * counts itself into running while it executes, and most keeps the highest count seen, so the
 * final assert shows how many ran at once.
 */
package com.almeto.model.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public class ThreadWorkPoolTest {
	private final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();

	/**
	 * Blocks on the given latch so the test decides when each work finishes.
	 */
	private ThreadWork work(final CountDownLatch go) {
		return new ThreadWork() {
			@Override
			protected void execute() throws Exception {
				most.accumulateAndGet(running.incrementAndGet(), Math::max);
				go.await();
				running.decrementAndGet();
			}
		};
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after about 5 seconds.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void aWaitingWorkTakenUpCountsAsExecutingAndEndsFinal() throws Exception {
		CountDownLatch first = new CountDownLatch(1), rest = new CountDownLatch(1);
		List<ThreadWork> works = new ArrayList<ThreadWork>();
		for (int i = 0; i < 18; i++) {
			works.add(work(i == 0 ? first : rest));
		}
		for (int i = 0; i < 17; i++) {
			ThreadWorkPool.queueThreadWork(works.get(i));
		}
		assertEquals(ThreadWork.STATE_WAITING, works.get(16).getState());
		first.countDown();
		// Work 0 was the only one on the first latch. Once it finishes, the waiting 17th is taken
		// up, so 15 still blocked plus that one gives 16 running.
		until(() -> running.get() == 16 && works.get(0).getState() == ThreadWork.STATE_FINAL);
		assertEquals(ThreadWork.STATE_EXECUTING, works.get(16).getState());
		// Sixteen run, so the 18th waits.
		ThreadWorkPool.queueThreadWork(works.get(17));
		// Gives the pool time to start the 18th early, which would push most above 16.
		Thread.sleep(200);
		rest.countDown();
		until(() -> works.stream().allMatch(w -> w.getState() == ThreadWork.STATE_FINAL));
		assertEquals(16, most.get());
	}
}
