package com.ralvavan.dp.reader.model.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Notes of an issue: made, changed, deleted, listed by location, and kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationsManagerTest {

    private AnnotationsManager open(Context context) throws InterruptedException {
        AnnotationsManager manager = new AnnotationsManager(context, null, "issue-1", "user-1", "r1",
                new AnnotationsEntities(new AnnotationDataBridge(context)), false);
        for (int i = 0; i < 500 && !manager.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(manager.isInitialized());
        return manager;
    }

    private static ReaderLocation page(String location) {
        ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
        readerLocation.setLocation(location);
        return readerLocation;
    }

    @Test
    public void notesAreCreatedChangedDeletedAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnnotationsManager manager = open(context);
        IAnnotation note = manager.createNote(page("0/1/0"), "Title", "First text", null);
        manager.save(note);
        note.setNote("Changed text");
        manager.save(note);
        IAnnotation dropped = manager.createNote(page("0/1/0"), "Other", "Gone", null);
        manager.save(dropped);
        manager.delete(dropped);
        manager.save(manager.createNote(page("1/0/0"), "Elsewhere", "Other page", null));

        List<IAnnotation> notes = open(context).getNotes(page("0/1/0"));
        assertEquals(1, notes.size());
        assertEquals("Changed text", notes.get(0).getNote());
    }
}
