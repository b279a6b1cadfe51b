package cn.melvono.kk.pk.request;

class QueueWorker extends Thread {
  
  final TaskQueue queue;
  
  QueueWorker(TaskQueue queue) {
    this.queue = queue;
  }
  
  public void run() {
    int fails = 0;
    while (true) {
      NetworkTask task;
      // the empty check and the exit are atomic with enqueue, so a task added meanwhile gets a worker
      synchronized (queue) {
        task = (NetworkTask)queue.peek();
        if (task == null) {
          queue.worker = null;
          break;
        }
      }
      // only tasks still in the initial state are executed; others count as failed attempts
      boolean success = false;
      if (task.getStatus() == NetworkTask.STATUS_INITIAL) {
        success = queue.dispatcher.executeTask(task);
      }
      if (success || fails > 1) {
        queue.remove(task);
        fails = 0;
      }
      else
        fails++;
    }
  }
  
}
