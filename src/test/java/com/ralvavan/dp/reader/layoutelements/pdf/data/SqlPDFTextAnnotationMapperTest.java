/*
 * Two Robolectric tests of PDF text annotations. The first builds a text annotation with its page
 * context, selection points, user id and issue id, and wraps it in a green highlight. It saves the
 * highlight twice, adding a note between the saves, then queries the repository by PDF path and
 * expects one row with every field restored. The second drives a SelectionCustomiser through two
 * selections inside a real AppCompat activity and checks that colouring the second selection
 * leaves the first one's colour unchanged.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.CustomisationColor;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomisationListener;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ZalteroTextExcerpt;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.ObjectCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A highlight on PDF text is kept in the annotation table, once per annotation, and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlPDFTextAnnotationMapperTest {

    @Test
    public void highlightIsSavedOnceAndReadBack() {
        // Released before getInstance so that this test asks for the manager afresh rather than
        // picking up whatever a previous call left behind.
        DatabaseManager.release();
        Repository<PDFTextAnnotation> repository = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAnnotationRepository();

        DisplayContext page = new DisplayContext(800, 600, 0, 0, 0, 2, true);
        // The query at the end matches on this exact string, so changing one without the other
        // makes the find return nothing and the size check fail.
        page.setPdfPath("/issue-7/page3.pdf");
        // The excerpt's text "Hello!" is what getText must return after the round trip.
        ZalteroTextAnnotation text = new ZalteroTextAnnotation(new ZalteroTextExcerpt(4, 9, "Hello!"), page, null);
        // Only the second point is checked after reading back, with a 1e-6 tolerance because the
        // coordinates are floats.
        text.setSelectionPoints(new PointF[] { new PointF(0.1f, 0.8f), new PointF(0.4f, 0.75f) });
        text.setUserId("user-7");
        text.setIssueId("issue-7");
        // The colour is set after the default options are applied, so the later colour check tests
        // the stored value and not a default.
        ZalteroTextHighlight highlight = new ZalteroTextHighlight(text, null, new DefaultAnnotationDecorator().getDefaultOptions());
        highlight.setColor(DefaultAnnotationDecorator.GREEN);

        assertTrue(repository.save(highlight));
        highlight.setNote("Read again");
        // The second save follows a change to the same object, so it must update the existing row;
        // the assertion that exactly one row is found fails if this save inserts a new one.
        assertTrue(repository.save(highlight));

        // The condition uses a "?" placeholder and getParams supplies one value for it, so the
        // count of placeholders and parameters must stay equal.
        List<PDFTextAnnotation> found = repository.find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "pdf_path = ?";
            }

            @Override
            public String[] getParams() {
                return new String[] { "/issue-7/page3.pdf" };
            }
        });
        assertEquals(1, found.size());
        PDFTextAnnotation back = found.get(0);
        assertTrue(back.has(ZalteroTextHighlight.class));
        assertEquals(DefaultAnnotationDecorator.GREEN, back.getColor());
        // The row read back must still link to the wrapped text annotation by its id, not only
        // carry the highlight's own data.
        assertEquals(text.getId(), back.getOriginal().getId());
        assertEquals("issue-7", back.getIssueId());
        assertEquals("Hello!", back.getText());
        assertEquals("Read again", back.getNote());
        assertEquals(0.4f, back.getSelectionPoints()[1].x, 1e-6);
        assertEquals(0.75f, back.getSelectionPoints()[1].y, 1e-6);
    }

    /** An activity whose selection mode has the delete item that the selection menu offers. */
    public static class SelectionActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because AppCompatActivity rejects a theme
            // that is not an AppCompat one.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSupportActionModeStarted(ActionMode mode) {
            // Runs each time a support action mode starts, so every mode the customiser opens
            // carries an item under this id, with an empty title and a plain drawable as its icon.
            mode.getMenu().add(0, R.id.pdf_selection_action_bar_delete, 0, "").setIcon(new ColorDrawable());
        }
    }

    @Test
    public void aNewColourOnOneHighlightLeavesTheOtherHighlightsColour() {
        // setup() takes the activity through create, start and resume, so it can host action
        // modes.
        final AppCompatActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // Each view lookup returns null, and both the context and the activity resolve to the
        // activity built above.
        ContextHelper contextHelper = new ContextHelper() {
            @Override public View getViewById(String id) { return null; }
            @Override public View getViewAt(Point point) { return null; }
            @Override public DisplayContext getContextFor(View view) { return null; }
            @Override public Context getApplicationContext() { return activity; }
            @Override public AppCompatActivity getActivity() { return activity; }
        };
        // Every callback is empty; the test reads its result from the annotation the customiser
        // returns.
        SelectionCustomisationListener listener = new SelectionCustomisationListener() {
            @Override public void saved(Annotation annotation, Boolean success) { }
            @Override public void copied() { }
            @Override public void customized() { }
            @Override public void deleted(Annotation annotation) { }
            @Override public void closed(Annotation annotation) { }
        };
        SelectionCustomiser customiser = new SelectionCustomiser(listener, contextHelper, null, null);

        customiser.onCustomiseSelection(new ZalteroTextAnnotation(new PointF(0.1f, 0.8f), new PointF(0.4f, 0.75f)));
        customiser.color(CustomisationColor.GREEN);
        // A reference is kept so its colour can still be checked after the second selection has
        // started.
        PDFTextAnnotation first = customiser.getCustomzingAnnotation();
        // The first selection is ended before the second begins, so the PINK below is applied to
        // the second annotation.
        customiser.onEndSelection();
        customiser.onCustomiseSelection(new ZalteroTextAnnotation(new PointF(0.1f, 0.5f), new PointF(0.4f, 0.45f)));
        customiser.color(CustomisationColor.PINK);

        // CustomisationColor.GREEN is expected to have been stored as
        // DefaultAnnotationDecorator.GREEN and to have survived the second colouring.
        assertEquals(DefaultAnnotationDecorator.GREEN, first.getColor());
    }
}
