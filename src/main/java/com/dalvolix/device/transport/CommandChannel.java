package com.dalvolix.device.transport;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.BadCommandResult;
import com.dalvolix.protocol.command.sender.CleanerRequest;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued commands over one connection, one at a time on its own thread, and completes each
 * command's future with its result. A connection that ends or fails closes the channel.
 */
public abstract class CommandChannel {
	private final BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
	private volatile Connection connection;
	private boolean cleanRequested;

	public synchronized void open(Connection connection) {
		this.connection = connection;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "CommandChannel");
		worker.setDaemon(true);
		worker.start();
	}

	public boolean isOpen() {
		return connection != null;
	}

	/**
	 * Queues the command; null when the channel has no connection.
	 */
	public ResponseFuture send(CommandSender command) {
		if (connection == null)
			return null;
		ResponseFuture future = new ResponseFuture();
		queue.add(new Request(command, future));
		return future;
	}

	/**
	 * Stops taking commands; the queued ones fail. The connection itself belongs to the caller.
	 */
	public void shutdown() {
		connection = null;
		queue.add(new Request(null, null));
	}

	private void serve() {
		try {
			while (connection != null) {
				Request request = queue.take();
				if (request.command != null)
					execute(request);
			}
		} catch (InterruptedException e) {
		}
		Request left;
		while ((left = queue.poll()) != null) {
			if (left.future != null)
				left.future.fail(new TransportException("channel closed"));
		}
	}

	/**
	 * A retryable command that the device calls bad is sent once more after the input is
	 * cleaned.
	 */
	private void execute(Request request) {
		Connection current = connection;
		for (int attempt = 0; current != null; attempt++) {
			Reply reply = new Reply(request.future);
			try {
				if (cleanRequested)
					clean(current.getInputStream());
				cleanRequested = false;
				boolean complete = request.command.exchange(current, reply);
				cleanRequested = reply.clean;
				if (reply.bad) {
					cleanRequested = true;
					if (attempt == 0 && request.command.isRetryable())
						continue;
					request.future.fail(new ResponseException(request.command.getName() + ": bad command"));
				} else if (!complete && !request.future.isDone()) {
					connection = null;
					request.future.fail(new TransportException(request.command.getName() + ": reply ended"));
				}
			} catch (IOException e) {
				connection = null;
				request.future.fail(new TransportException(e.toString()));
			}
			return;
		}
		request.future.fail(new TransportException("not connected"));
	}

	private static void clean(InputStream in) throws IOException {
		while (in.available() > 0)
			in.skip(in.available());
	}

	private static final class Request {
		final CommandSender command;
		final ResponseFuture future;

		Request(CommandSender command, ResponseFuture future) {
			this.command = command;
			this.future = future;
		}
	}

	private static final class Reply implements ResultHandler {
		final ResponseFuture future;
		boolean clean;
		boolean bad;

		Reply(ResponseFuture future) {
			this.future = future;
		}

		@Override
		public boolean onResult(Object result) {
			if (result instanceof CleanerRequest)
				clean = true;
			else if (result instanceof BadCommandResult)
				bad = true;
			else
				return future.complete(result);
			return true;
		}
	}
}
