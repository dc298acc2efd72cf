/*
 * Checks the CatfishService job queue with a stub chat server running. Job implements
 * IDropableRunnable: it records the CatfishRESTAPI that setRestAPI gave it each time it runs,
 * reschedules itself once, and notes whether it was dropped. The first test posts a job and waits
 * for its second run. The second schedules one job with a schedule count of 50 and one six hours
 * old, and expects both dropped.
 */
package com.bradera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.chatserver.ChatServer;

/** The service queue: each run gets its own CatfishRESTAPI, a rescheduled job runs again, one past the limits is dropped. */
@RunWith(AppTestRunner.class)
public class ServiceQueueTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = Users.start();
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    /** A job that fails its first run and asks to be run again, as the executors do. */
    private static class Job implements IDropableRunnable {
        /**
         * A thread-safe list and volatile fields let the test thread see what the service's runs
         * recorded.
         */
        final List<CatfishRESTAPI> apis = new CopyOnWriteArrayList<>();
        volatile CatfishRESTAPI api;
        volatile boolean dropped;
        volatile int scheduleNum;
        final long age;

        Job(int scheduleNum, long age) {
            this.scheduleNum = scheduleNum;
            this.age = age;
        }

        @Override
        public void run() {
            apis.add(api);
            // Only the first run reschedules, so the job runs exactly twice; the later check that
            // scheduleNum is 1 shows the reschedule raised the count once.
            if (apis.size() == 1) CatfishService.getServiceInstance().scheduleRunnableToService(this);
        }

        @Override public void dropRunnable() { dropped = true; }
        @Override public long getAge() { return age; }
        @Override public int getScheduleNum() { return scheduleNum; }
        @Override public void incraseScheduleNum() { scheduleNum++; }
        @Override public void setRestAPI(CatfishRESTAPI restApi) { api = restApi; }
    }

    @Test
    public void aRescheduledJobRunsAgainWithItsOwnRestApi() {
        // most UI executors never stamp their age (0): their retry still runs
        Job job = new Job(0, 0);
        CatfishService.getServiceInstance().postToServiceHandler(job);
        Users.await(() -> job.apis.size() == 2, 10000);
        assertNotNull(job.apis.get(0));
        // Each run must receive a different CatfishRESTAPI instance.
        assertNotSame(job.apis.get(0), job.apis.get(1));
        assertEquals(1, job.scheduleNum);
        assertFalse(job.dropped);
    }

    @Test
    public void aJobScheduledTooOftenOrTooOldIsDropped() {
        Job often = new Job(50, System.currentTimeMillis());
        // The age is six hours back: 6 * 60 * 60 * 1000 = 21,600,000 ms.
        Job old = new Job(0, System.currentTimeMillis() - 6 * 60 * 60 * 1000L);
        CatfishService.getServiceInstance().scheduleRunnableToService(often);
        CatfishService.getServiceInstance().scheduleRunnableToService(old);
        // These checks follow the calls with no wait, so the drop must happen inside
        // scheduleRunnableToService itself.
        assertTrue(often.dropped);
        assertTrue(old.dropped);
    }
}
