/*
 * A concurrent FIFO of tasks that has at most one QueueWorker. enqueue starts a worker when none
 * exists, and the worker clears the field under the same lock once it finds the queue empty.
 */
package cn.melvono.kk.pk.request;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

class TaskQueue extends ConcurrentLinkedQueue {
  
  final TaskDispatcher dispatcher;
  Thread worker;
  /**
   * A random value used only as the toString text.
   */
  private int tag;
  
  public TaskQueue(TaskDispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
    tag = new Random().nextInt();
  }
  
  public void removeAborted() {
    Iterator it = iterator();
    while (it.hasNext()) {
      NetworkTask task = (NetworkTask)it.next();
      if (task.getStatus() == NetworkTask.STATUS_FAILED)
        it.remove();
    }
  }
  
  public synchronized boolean enqueue(NetworkTask task) {
    boolean added = super.add(task);
    if (added && worker == null) {
      worker = new QueueWorker(this);
      worker.start();
    }
    
    return added;
  }

  /**
   * Routed through enqueue so every insertion path can start a worker.
   */
  @Override
  public boolean add(Object task) {
    return enqueue((NetworkTask)task);
  }
  
  @Override
  public String toString() {
    return "" + tag;
  }
  
}
