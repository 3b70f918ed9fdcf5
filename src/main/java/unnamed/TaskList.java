/*
 * Keeps the task list as TaskInfo entries with unique ids and updates it from script messages
 * passed to onMessage. addOrReplaceTask keeps the ids unique by replacing any entry that has the
 * same id, and the constructor adds task 0 first. Each message reads its arguments from the
 * DataReader in a fixed order.
 */
package unnamed;

import java.util.Vector;

public final class TaskList implements TextListener {
	public Vector tasks = new Vector();

	public TaskList() {
		TaskInfo task = new TaskInfo();
		task.taskId = 0;
		addOrReplaceTask(task);
	}

	public final void addOrReplaceTask(TaskInfo task) {
		for (int i = 0; i < this.tasks.size(); i++) {
			if (((TaskInfo) this.tasks.elementAt(i)).taskId == task.taskId) {
				// A replaced entry keeps its original position in the list.
				this.tasks.setElementAt(task, i);
				return;
			}
		}
		this.tasks.addElement(task);
	}

	public final TaskInfo findTask(int taskId) {
		for (int i = 0; i < this.tasks.size(); i++) {
			TaskInfo task;
			if ((task = (TaskInfo) this.tasks.elementAt(i)).taskId == taskId)
				return task;
		}
		// Returns null when no task has the id.
		return null;
	}

	public final void onMessage(DataReader reader, String message) {
		if (message.equals("addTask")) {
			// The leading string argument is read and discarded so that the id after it is read
			// next.
			reader.readString();
			int i = reader.readInt();
			TaskInfo task = new TaskInfo();
			task.taskId = i;
			addOrReplaceTask(task);
		} else if (message.equals("delectTask")) {
			int j;
			// Id 0 is ignored, so the starting task 0 can't be removed by a message; only the
			// first matching entry is removed.
			if ((j = reader.readInt()) != 0) {
				System.out.println("   " + j);
				for (int k = 0; k < this.tasks.size(); k++) {
					TaskInfo task;
					if ((task = (TaskInfo) this.tasks.elementAt(k)).taskId == j) {
						this.tasks.removeElementAt(k);
						break;
					}
				}
			}
		} else if (message.equals("setIsFinish")) {
			// These messages read nothing from the reader.
			;
		} else if (message.equals("setTaskNeed")) {
			;
		} else if (message.equals("setInfo")) {
			;
		} else if (message.equals("setTaskAim")) {
			;
		} else if (message.equals("setExplain")) {
			// The text comes before the id; the matching task's description is replaced, and an
			// unknown id changes nothing.
			String str = reader.readString();
			int i = reader.readInt();
			for (int m = 0; m < this.tasks.size(); m++) {
				TaskInfo[] taskArray = new TaskInfo[this.tasks.size()];
				this.tasks.copyInto(taskArray);
				if ((taskArray[m]).taskId != i)
					continue;
				TaskInfo task;
				(task = taskArray[m]).description = str;
				break;
			}
		}
	}
}
