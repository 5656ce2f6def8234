// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
// A result that completes once, with a value or an error; done-actions run on the completing thread.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SignalRFuture<V> implements Future<V> {
	private final CountDownLatch latch = new CountDownLatch(1);
	private final List<Action<V>> doneActions = new ArrayList<Action<V>>();
	private V result;
	private Throwable error;

	public void setResult(V value) {
		List<Action<V>> actions;
		synchronized (this) {
			if (isDone())
				return;
			result = value;
			latch.countDown();
			actions = new ArrayList<Action<V>>(doneActions);
		}
		for (Action<V> action : actions)
			runAction(action);
	}

	public void triggerError(Throwable throwable) {
		synchronized (this) {
			if (isDone())
				return;
			error = throwable;
			latch.countDown();
		}
	}

	public SignalRFuture<V> done(Action<V> action) {
		synchronized (this) {
			if (!isDone()) {
				doneActions.add(action);
				return this;
			}
		}
		if (error == null)
			runAction(action);
		return this;
	}

	private void runAction(Action<V> action) {
		try {
			action.run(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	public boolean isCancelled() {
		return false;
	}

	public boolean isDone() {
		return latch.getCount() == 0;
	}

	public V get() throws InterruptedException, ExecutionException {
		latch.await();
		return value();
	}

	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!latch.await(timeout, unit))
			throw new TimeoutException();
		return value();
	}

	private V value() throws ExecutionException {
		if (error != null)
			throw new ExecutionException(error);
		return result;
	}
}
