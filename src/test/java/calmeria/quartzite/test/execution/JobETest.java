/*
 * Tests JobE in two ways. The first runs it under Quartz and checks that a namespace counter rose
 * once per firing. The second calls it directly to check identity-based hashCode, equals and
 * toString, that clone fails, and that execute throws while the namespace's execute var is
 * unbound.
 */
package calmeria.quartzite.test.execution;

import static org.junit.Assert.*;
import static org.quartz.JobBuilder.newJob;
import static org.quartz.SimpleScheduleBuilder.simpleSchedule;
import static org.quartz.TriggerBuilder.newTrigger;

import clojure.lang.IDeref;
import clojure.lang.RT;
import clojure.lang.Var;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class JobETest {
  private static final String NS = "calmeria.quartzite.test.execution";

  private static long runs () {
    // The var's value is a reference whose own deref yields a Number, so it is unwrapped twice.
    return ((Number) ((IDeref) RT.var(NS, "case5-runs").deref()).deref()).longValue();
  }

  @Test
  public void quartzRunsExecuteOncePerFiring () throws Exception {
    new JobE();
    // Comparing against a baseline keeps the check valid even if earlier tests already ran the
    // job.
    long before = runs();
    Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
    Trigger trigger = newTrigger().startNow()
      .withSchedule(simpleSchedule().withIntervalInMilliseconds(50).withRepeatCount(2)).build();
    scheduler.scheduleJob(newJob(JobE.class).build(), trigger);
    scheduler.start();
    long deadline = System.currentTimeMillis() + 30000;
    while (scheduler.checkExists(trigger.getKey()) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    // Waiting for running jobs ensures the third run is counted before the assertion.
    scheduler.shutdown(true);
    assertEquals(before + 3, runs());
  }

  @Test
  public void unboundFunctionsFallBack () throws Exception {
    JobE job = new JobE();
    assertEquals(System.identityHashCode(job), job.hashCode());
    assertEquals(JobE.class.getName() + "@" + Integer.toHexString(job.hashCode()), job.toString());
    assertTrue(job.equals(job));
    assertFalse(job.equals(new JobE()));
    assertThrows(CloneNotSupportedException.class, job::clone);

    Var execute = RT.var(NS, "case5-execute");
    Object bound = execute.getRawRoot();
    // Dropping the root binding makes execute meet an unbound function; the finally block restores
    // it so later tests still work.
    execute.unbindRoot();
    try {
      assertThrows(UnsupportedOperationException.class, () -> job.execute(null));
    } finally {
      execute.bindRoot(bound);
    }
  }
}
