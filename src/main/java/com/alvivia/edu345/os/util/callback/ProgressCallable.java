/*
 * Task producing a T that reports its progress to the given listener.
 */
package com.alvivia.edu345.os.util.callback;

public interface ProgressCallable<T> {
	T call(IProgressListener listener);
}
