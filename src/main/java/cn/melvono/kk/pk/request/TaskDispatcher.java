/*
 * Runs tasks either directly on the caller's thread or by handing them to the TaskQueue with the
 * fewest waiting tasks, whose worker thread executes them. The constructor creates one queue, and
 * ensureQueues only ever adds more.
 */
package cn.melvono.kk.pk.request;

import java.util.ArrayList;
import java.util.List;

public class TaskDispatcher {
  
  private boolean synchronous;
  private List queues;
  
  public TaskDispatcher() {
    synchronous = false;
    queues = new ArrayList();
    ensureQueues(1);
  }
  
  private TaskQueue findLeastBusyQueue() {
    TaskQueue least = null;
    for (Object item: queues) {
      TaskQueue queue = (TaskQueue)item;
      // Failed tasks are purged first so sizes count live work; on a tie the earlier queue wins.
      queue.removeAborted();
      if (least == null || queue.size() < least.size())
        least = queue;
    }
    return least;
  }
  
  final boolean executeTask(NetworkTask task) {
    return task.execute();
  }
  
  public void ensureQueues(int length) {
    if (queues.size() < length) {
      int count = length - queues.size();
      for (int i = 0; i < count; i++) {
        TaskQueue queue = new TaskQueue(this);
        queues.add(queue);
      }
    }
  }
  
  public void submit(NetworkTask task) {
    // Resetting matters because QueueWorker executes only tasks in the INITIAL state.
    task.setStatus(NetworkTask.STATUS_INITIAL);
    if (synchronous) {
      executeTask(task);
    }
    else {
      TaskQueue queue = findLeastBusyQueue();
      if (queue != null)
        queue.enqueue(task);
    }
  }
}
