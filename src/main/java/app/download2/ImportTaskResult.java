/*
 * Progress record filled by the import task. items and states are parallel lists indexed by item,
 * total is their length, and errors gets one reason per failure. The count methods scan states
 * only, so PENDING and RUNNING items count as neither; for [SUCCESS, FAILURE, PENDING] each method
 * returns 1.
 */
package app.download2;

import java.util.ArrayList;
import java.util.Iterator;

public final class ImportTaskResult
{
	public ArrayList errors;
	public ArrayList items;
	public ArrayList states;
	public int total;

	public final int countFailures() {
		final Iterator<TaskState> iterator = this.states.iterator();
		int n = 0;
		while (iterator.hasNext()) {
			int n2 = n;
			if (iterator.next() == TaskState.FAILURE) {
				n2 = n + 1;
			}
			n = n2;
		}
		return n;
	}

	public final int countSuccesses()
	{
		final Iterator<TaskState> iterator = this.states.iterator();
		int n = 0;
		while (iterator.hasNext()) {
			int n2 = n;
			if (iterator.next() == TaskState.SUCCESS) {
				n2 = n + 1;
			}
			n = n2;
		}
		return n;
	}

	public final void setState(final int n, final TaskState taskState) {
		this.states.set(n, taskState);
	}
}
