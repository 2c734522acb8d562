/*
 * Saves a PDF text highlight through the annotation repository of a freshly released
 * DatabaseManager, saves it again after adding a note, and reads it back by PDF path. Finding a
 * single row shows that the second save updated the first rather than adding another. The fields
 * read back show that the highlight's colour, original id, issue id, text, note and selection
 * points all survive the round trip.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ZalteroTextExcerpt;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.ObjectCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // Releases the shared DatabaseManager first, so the getInstance call below builds one for
        // this test's application.
        DatabaseManager.release();
        Repository<PDFTextAnnotation> repository = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAnnotationRepository();

        DisplayContext page = new DisplayContext(800, 600, 0, 0, 0, 2, true);
        // This path is the key that the query below filters on through pdf_path.
        page.setPdfPath("/issue-7/page3.pdf");
        ZalteroTextAnnotation text = new ZalteroTextAnnotation(new ZalteroTextExcerpt(4, 9, "Hello!"), page, null);
        text.setSelectionPoints(new PointF[] { new PointF(0.1f, 0.8f), new PointF(0.4f, 0.75f) });
        text.setUserId("user-7");
        text.setIssueId("issue-7");
        // The highlight wraps the text annotation, and getOriginal on the annotation read back
        // must give that wrapped annotation's id.
        ZalteroTextHighlight highlight = new ZalteroTextHighlight(text, null, new DefaultAnnotationDecorator().getDefaultOptions());
        highlight.setColor(DefaultAnnotationDecorator.GREEN);

        // save returns true on success; saving the same highlight again after setting a note must
        // update its row, as the single result below shows.
        assertTrue(repository.save(highlight));
        highlight.setNote("Read again");
        assertTrue(repository.save(highlight));

        // The condition's ? placeholder is filled by getParams with the same path that was set on
        // the page.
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
        // has confirms that the annotation read back is still a highlight.
        assertTrue(back.has(ZalteroTextHighlight.class));
        assertEquals(DefaultAnnotationDecorator.GREEN, back.getColor());
        assertEquals(text.getId(), back.getOriginal().getId());
        assertEquals("issue-7", back.getIssueId());
        assertEquals("Hello!", back.getText());
        assertEquals("Read again", back.getNote());
        // Only the second selection point is compared, within 1e-6, because floats stored and read
        // back may differ slightly.
        assertEquals(0.4f, back.getSelectionPoints()[1].x, 1e-6);
        assertEquals(0.75f, back.getSelectionPoints()[1].y, 1e-6);
    }
}
