/*
 * Checks the order in which TasksManager runs posted tasks and chains, how putFirst and cancel
 * change that order, and when the all-tasks-completed event fires. Step tasks append their name to
 * a shared log, and a latch on the first task holds it inside process, so later posts and putFirst
 * calls land while it is still running. Each test then awaits the "all done" entry written by the
 * completion listener and compares the whole log. The last test checks that a TaskPresenter moved
 * to another task no longer reports the first task's status.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TasksManagerTest {

    /**
     * A task whose process logs its name and returns it; when a gate is given, it waits on the
     * latch first.
     */
    static class Step extends Task<String, SimpleProgress, String> {
        final String _name;
        final List<String> _log;
        /**
         * A null gate means no waiting.
         */
        final CountDownLatch _gate;

        Step(String name, List<String> log, CountDownLatch gate) {
            _name = name;
            _log = log;
            _gate = gate;
        }

        @Override
        protected String process(String params) throws Exception {
            if (_gate != null) {
                _gate.await();
            }
            // The name is logged after the wait, so the log records completion order, not start
            // order.
            _log.add(_name);
            return _name;
        }
    }

    @Test
    public void putFirstPausesTheRunningChainAfterItsCurrentTask() throws Exception {
        // Tasks append from worker threads while the test reads, hence the copy-on-write list.
        final List<String> log = new CopyOnWriteArrayList<String>();
        CountDownLatch gate = new CountDownLatch(1);
        Task<?, ?, ?> chainA = new Step("A1", log, gate);
        // A2 is linked after A1, so the two form one chain.
        chainA.linkedTo(new Step("A2", log, null), true);
        Task<?, ?, ?> b = new Step("B", log, null);
        Task<?, ?, ?> c = new Step("C", log, null);

        TasksManager manager = new TasksManager();
        // Held in a local because the listener is registered weakly; the reference keeps it from
        // being collected before the event fires.
        SimpleEvent allDone = sender -> log.add("all done");
        manager.addWeakAllTasksCompletedListener(allDone);
        manager.post(chainA);
        manager.post(b);
        manager.post(c);
        // C is moved ahead of B while A1 is still blocked on the gate.
        manager.putFirst(c);
        // The gate opens only after every post and the putFirst call, which fixes the order the
        // manager sees them in.
        gate.countDown();

        CoreTestSupport.await(() -> log.contains("all done"), 10000);
        // C runs once A1 ends; the paused chain resumes right after it, before B
        assertEquals("[A1, C, A2, B, all done]", log.toString());
        // The two-task chain reports a global progress of 2.0 once both of its tasks are done.
        assertEquals(2.0, chainA.getGlobalProgress().getGlobalProgress(), 0.0);
    }

    @Test
    public void putFirstOfATaskInsideAPendingChainLeavesTheQueueClean() throws Exception {
        final List<String> log = new CopyOnWriteArrayList<String>();
        CountDownLatch gate = new CountDownLatch(1);
        Task<?, ?, ?> a = new Step("A", log, gate);
        Task<?, ?, ?> chainB = new Step("B1", log, null);
        // linkedTo returns the linked task, so b2 is B2, the second task of the chain.
        Task<?, ?, ?> b2 = chainB.linkedTo(new Step("B2", log, null), true);
        Task<?, ?, ?> c = new Step("C", log, null);

        TasksManager manager = new TasksManager();
        SimpleEvent allDone = sender -> log.add("all done");
        manager.addWeakAllTasksCompletedListener(allDone);
        manager.post(a);
        manager.post(c);
        manager.post(chainB);
        // putFirst targets a task inside a chain that has not started; the expected log still runs
        // B1 before B2, and both before C.
        manager.putFirst(b2);
        gate.countDown();
        CoreTestSupport.await(() -> log.contains("all done"), 10000);
        // the queue is left empty, so a task posted afterwards starts at once
        manager.post(new Step("D", log, null));

        // Seven entries: the five from the first round, then D and its own "all done".
        CoreTestSupport.await(() -> log.size() == 7, 10000);
        assertEquals("[A, B1, B2, C, all done, D, all done]", log.toString());
    }

    @Test
    public void cancelRightAfterPostLetsTheNextTaskRun() throws Exception {
        final List<String> log = new CopyOnWriteArrayList<String>();
        Task<?, ?, ?> a = new Step("A", log, new CountDownLatch(1));
        Task<?, ?, ?> b = new Step("B", log, null);

        TasksManager manager = new TasksManager();
        SimpleEvent allDone = sender -> log.add("all done");
        manager.addWeakAllTasksCompletedListener(allDone);
        manager.post(a);
        manager.post(b);
        // a is cancelled while waiting on a gate that is never opened; B must still run.
        a.cancel(true);

        CoreTestSupport.await(() -> log.contains("all done"), 10000);
        // A's name never appears, only B's and the completion event.
        assertEquals("[B, all done]", log.toString());
    }

    @Test
    public void aPresenterReboundToAnotherTaskNoLongerShowsTheFirstOne() {
        final List<ITaskView.TaskStatus> shown = new CopyOnWriteArrayList<ITaskView.TaskStatus>();
        ITaskView<SimpleProgress> view = new ITaskView<SimpleProgress>() {
            public void setProgress(SimpleProgress progress) {}
            public void setProgress(GlobalProgress progress) {}
            public void setStatus(TaskStatus status) { shown.add(status); }
            public void setErrorMessage(String message) {}
            public void setTaskId(Long id) {}
            public void setCancelListener(SimpleEvent listener) {}
            public void setPresenter(Object presenter) {}
        };
        Step first = new Step("A", new CopyOnWriteArrayList<String>(), null);
        // The presenter is first bound to task A.
        TaskPresenter<SimpleProgress, ITaskView<SimpleProgress>> presenter = new TaskPresenter<>(first, view);
        // as a list row recycled for another task
        presenter.setModel(new Step("B", new CopyOnWriteArrayList<String>(), null));
        // A is cancelled after the presenter moved to B, so the view should receive nothing from
        // A.
        first.cancel(true);

        // The only status the view receives is PENDING; A's cancellation adds nothing.
        assertEquals("[PENDING]", shown.toString());
    }
}
