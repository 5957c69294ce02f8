/*
 * Runs each enqueued task at once on the calling thread and ignores the title. The task gets a
 * progress object whose methods all do nothing, so enqueue returns only after the task finishes.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.Progress;
import com.elnovio.upgrade.plugin.merge.QueueRunner;

import java.util.function.Consumer;

class SyncRunner implements QueueRunner {
	@Override
	public void enqueue(String title, Consumer<Progress> task) {
		task.accept(emptyProgress());
	}

	private static Progress emptyProgress() {
		return new Progress() {
			@Override
			public void setIndeterminate(boolean value) {

			}

			@Override
			public void setFraction(double value) {

			}

			@Override
			public void setText(String message) {

			}

			@Override
			public void setText2(String message) {

			}

			@Override
			public void stop() {

			}
		};
	}
}
