package app.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal logging facade that dispatches every call to all planted trees.
 */
public final class Timber {
	/**
	 * Fans each call out to every planted tree. Its own log is never reached, because every level
	 * method is overridden to delegate to the forest.
	 */
	private static final Tree rootTree = new Tree() {
	  @Override
	  protected void log(int priority, String msg, Throwable t) {
		throw new AssertionError("Missing override for log method.");
	  }

	  @Override
	  public void v(String message, Object... args) {
		// forest is read once, so a tree planted during this loop only receives later calls.
		for (Tree tree : forest) {
		  tree.v(message, args);
		}
	  }

	  @Override
	  public void w(Throwable t, String message, Object... args) {
		for (Tree tree : forest) {
		  tree.w(t, message, args);
		}
	  }

	  @Override
	  public void d(String message, Object... args) {
		for (Tree tree : forest) {
		  tree.d(message, args);
		}
	  }

	  @Override
	  public void wtf(Throwable t, String message, Object... args) {
		for (Tree tree : forest) {
		  tree.wtf(t, message, args);
		}
	  }

	  @Override
	  public void i(String message, Object... args) {
		for (Tree tree : forest) {
		  tree.i(message, args);
		}
	  }
	};
	/**
	 * Shared empty array, so logging before any plant loops over nothing.
	 */
	private static final Tree[] emptyForest = new Tree[0];
	private static final List<Tree> trees = new ArrayList<>();
	// Both fields guarded by 'trees'.
	static volatile Tree[] forest = emptyForest;

	/**
	 * Adds a tree that will receive all subsequent logging calls.
	 */
	public static void plant(Tree tree) {
		// Planting the root would make it dispatch to itself without end.
		if (tree == rootTree) {
			throw new IllegalArgumentException("Cannot plant Timber into itself.");
		}

		synchronized (trees) {
			trees.add(tree);
			// Copy-on-write: each plant publishes a fresh array through the volatile field, so
			// logging threads never lock. Planting the same tree twice delivers every message
			// twice.
			forest = trees.toArray(new Tree[trees.size()]);
		}
	}

	public static void v(String message, Object... args) {
		rootTree.v(message, args);
	}

	public static void w(Throwable t, String message, Object... args) {
		rootTree.w(t, message, args);
	}

	public static void d(String message, Object... args) {
		rootTree.d(message, args);
	}

	public static void wtf(Throwable t, String message, Object... args) {
		rootTree.wtf(t, message, args);
	}

	public static void i(String message, Object... args) {
		rootTree.i(message, args);
	}

	public abstract static class Tree {
		/**
		 * Tag is per thread and is cleared on the next log call on that thread.
		 */
		final ThreadLocal<String> explicitTag = new ThreadLocal<>();

		/**
		 * Write a log message to its destination. Called for all level-specific methods by default.
		 *
		 * @param priority Log level. See {@link Log} for constants.
		 * @param message  Explicit or formatted log message. May be {@code null}, but then {@code t} will not be.
		 * @param t        Accompanying exceptions. May be {@code null}, but then {@code message} will not be.
		 */
		protected abstract void log(int priority, String message, Throwable t);

        private static String getStackTrace(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        private void prepareLog(int priority, Throwable t, String message, Object... args) {
			// Consume the one-time tag so that it does not carry over to the next message.
			String tag = explicitTag.get();
			if (tag != null) {
				explicitTag.remove();
			}

            // An empty message counts as null, so a throwable alone yields just its stack trace,
            // and no throwable yields nothing.
            if (message != null && message.length() == 0) {
                message = null;
            }
            if (message == null) {
                if (t == null) {
                    return; // Swallow message if it's null and there's no throwable.
                }
                message = getStackTrace(t);
            } else {
                // Formatting runs only when args are given, so a message containing % with no args
                // passes through unchanged.
                if (args.length > 0) {
                    message = String.format(message, args);
                }
                if (t != null) {
                    message += "\n" + getStackTrace(t);
                }
            }

            // t is passed as well, even though its stack trace is already appended to message.
            log(priority, message, t);
        }

		public void v(String message, Object... args) {
            prepareLog(Log.VERBOSE, null, message, args);
		}

		public void w(Throwable t, String message, Object... args) {
            prepareLog(Log.WARN, t, message, args);
		}

		public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
		}

		public void wtf(Throwable t, String message, Object... args) {
            prepareLog(Log.ASSERT, t, message, args);
		}

		public void i(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
		}
	}
}
