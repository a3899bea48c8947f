/*
 * Schedules JobE on Quartz's default scheduler to fire immediately and then every 100 ms. It polls
 * until the trigger is gone or a minute has passed, shuts down, and reads a counter held in a
 * Clojure namespace var.
 */
import static org.quartz.JobBuilder.newJob;
import static org.quartz.SimpleScheduleBuilder.simpleSchedule;
import static org.quartz.TriggerBuilder.newTrigger;

import calmeria.quartzite.test.execution.JobE;
import clojure.lang.IDeref;
import clojure.lang.RT;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

// The host's part: runs JobE N times (first argument, 3 by default) in Quartz's default
// scheduler, then prints the runs that the namespace counted.
public class ScheduleJobE {
  public static void main (String[] args) throws Exception {
    int n = args.length > 0 ? Integer.parseInt(args[0]) : 3;
    Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
    Trigger trigger = newTrigger().startNow()
      .withSchedule(simpleSchedule().withIntervalInMilliseconds(100).withRepeatCount(n - 1)).build();
    scheduler.scheduleJob(newJob(JobE.class).build(), trigger);
    scheduler.start();
    long deadline = System.currentTimeMillis() + 60000;
    // The trigger's key stops existing once it has no firings left; the deadline caps the wait.
    while (scheduler.checkExists(trigger.getKey()) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    // Passing true waits for running jobs, so the last run is counted before it is read.
    scheduler.shutdown(true);
    // The var's value is itself dereferenceable, hence two derefs to reach the count.
    Object runs = RT.var("calmeria.quartzite.test.execution", "case5-runs").deref();
    System.out.println("runs: " + ((IDeref) runs).deref());
  }
}
