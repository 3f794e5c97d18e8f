/*
 * Storage contract for advertisement Task objects: read all, save one or several, and delete all.
 */
package com.selnovan.thumei.Source.advertisement;

import android.support.annotation.NonNull;

import java.util.List;

public interface TasksDataSource {
    List<Task> getTasks();

    void saveTask(@NonNull Task task);

    void saveTasks(@NonNull List<Task> tasks);

    void deleteAllTasks();
}
