package com.dalvolix.device.transport;

/**
 * Result of one command, set once by the channel.
 */
public class ResponseFuture {
	private boolean done;
	private Object result;
	private Exception error;

	boolean complete(Object result) {
		return finish(result, null);
	}

	boolean fail(Exception error) {
		return finish(null, error);
	}

	private synchronized boolean finish(Object result, Exception error) {
		if (done)
			return false;
		this.result = result;
		this.error = error;
		done = true;
		notifyAll();
		return true;
	}

	synchronized boolean isDone() {
		return done;
	}

	/**
	 * Waits at most the given seconds, or without limit when negative. A wait that runs out fails
	 * the command with a ResponseException, so a late reply is dropped.
	 */
	public synchronized Object await(long seconds) throws TransportException, ResponseException,
			InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000;
		while (!done) {
			if (seconds < 0) {
				wait();
			} else {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					fail(new ResponseException("no reply in " + seconds + " s"));
				else
					wait(left);
			}
		}
		if (error instanceof TransportException)
			throw (TransportException) error;
		if (error instanceof ResponseException)
			throw (ResponseException) error;
		return result;
	}
}
