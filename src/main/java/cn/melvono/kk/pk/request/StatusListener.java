/*
 * Callback that NetworkTask.setStatus calls each time a task's status actually changes.
 */
package cn.melvono.kk.pk.request;

public interface StatusListener {
  
  void onStatusChanged(NetworkTask task, int status);
  
}
