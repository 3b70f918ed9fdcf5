/*
 * Holds a task's numeric id and its description string, which has a default value.
 */
package unnamed;

public final class TaskInfo {

    public int taskId;
    public String description = "任务说明";
}
