/*
 * Converts PDF text annotations to and from database rows. convert reads one cursor row, builds a
 * base ZalteroTextAnnotation from the start and end points, wraps it in an underline, cross-out or
 * highlight decorator chosen by selection_mode, and copies the stored fields onto it.
 * createSaveValues produces the matching ContentValues. getId hands out a random UUID the first
 * time an annotation without an id is saved, and writes it back onto the annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class SqlPDFTextAnnotationMapper implements ISqlMapper<PDFTextAnnotation> {

    @Override
    public PDFTextAnnotation convert(Cursor cursor) {
        // Parse mandatory information
        int startXIndex = cursor.getColumnIndex("start_x");
        // These four coordinate columns must be present, because getColumnIndex returns -1 for a
        // missing column.
        int startYIndex = cursor.getColumnIndex("start_y");
        int endXIndex = cursor.getColumnIndex("end_x");
        int endYIndex = cursor.getColumnIndex("end_y");
        double startX = cursor.getDouble(startXIndex);
        double startY = cursor.getDouble(startYIndex);
        double endX = cursor.getDouble(endXIndex);
        double endY = cursor.getDouble(endYIndex);
        // The doubles are narrowed to float because PointF holds floats.
        PointF start = new PointF((float) startX, (float) startY);
        PointF end = new PointF((float) endX, (float) endY);

        // Set base annotation
        PDFTextAnnotation annotation = new ZalteroTextAnnotation(start, end);

        // Set optional annotation
        int color = cursor.getInt(cursor.getColumnIndex("color"));

        // These options are filled in and used only in the highlight branch.
        AnnotationDrawOptions options = new AnnotationDrawOptions(0);
        // Set type of annotation
        int selectionMode = cursor.getInt(cursor.getColumnIndex("selection_mode"));
        // The decorators are built with a null text helper. A selection_mode that matches no
        // branch leaves the plain base annotation.
        if (selectionMode == AnnotationTypeEnum.UNDERLINE.getValue()) {
            annotation = new ZalteroTextUnderline(
                    annotation,
                    null,
                    new DefaultAnnotationDecorator().getUnderlineOptions()
            );
        }

        // Cross-out takes the default decorator options, so the stored colour is not applied.
        if (selectionMode == AnnotationTypeEnum.CROSS_OUT.getValue()) {
            annotation = new ZalteroTextCrossOut(
                    annotation,
                    null,
                    new DefaultAnnotationDecorator().getCrossOutOptions()
            );
        }

        if (selectionMode == AnnotationTypeEnum.HIGHLIGHT.getValue()) {
            // Only a highlight takes the stored colour, drawn as a filled paint.
            options.getPaint().setColor(color);
            options.getPaint().setStyle(Paint.Style.FILL);
            annotation = new ZalteroTextHighlight(annotation, null, options);
        }

        // Set basic annotation information
        String id = cursor.getString(cursor.getColumnIndex("id"));
        // Identity fields go on getOriginal(), the base annotation beneath any decorator.
        annotation.getOriginal().setId(id);
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        annotation.getOriginal().setUserId(userId);
        String refId = cursor.getString(cursor.getColumnIndex("ref_id"));
        annotation.getOriginal().setIssueId(refId);

        // Set optional basic information
        int modificationDateIndex = cursor.getColumnIndex("modification_date");
        annotation.getOriginal().setModificationDate(cursor.getLong(modificationDateIndex));
        int creationDateIndex = cursor.getColumnIndex("creation_date");
        annotation.getOriginal().setCreationDate(cursor.getLong(creationDateIndex));

        // Any stored value other than 1 reads as not deleted.
        annotation.isDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        annotation.setPath(cursor.getString(cursor.getColumnIndex("path")));
        annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setLocationType(cursor.getString(cursor.getColumnIndex("location_type")));
        annotation.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
        // The column name readerId is camelCase, matching the key written in createSaveValues.
        annotation.setReaderId(cursor.getString(cursor.getColumnIndex("readerId")));
        return annotation;
    }

    @Override
    public PDFTextAnnotation create() {
        return null;
    }

    @Override
    public ContentValues createSaveValues(PDFTextAnnotation annotation) {
        ContentValues values = new ContentValues();

        // Copy SelectionModel
        PointF[] ratios = annotation.getSelectionPoints();
        // Exactly two points are required, start and end. Otherwise the method throws before any
        // value is written.
        if (ratios == null || ratios.length != 2) {
            throw new IllegalStateException("Annotation can't be saved without ratios");
        }

        // Add basic update option
        values.put("id", getId(annotation));
        // Joins id, issue id and user id with '#'. For example, id abc, issue i7 and user u1 give
        // abc#i7#u1.
        values.put("internalId", getInternalId(annotation));
        values.put("user_id", annotation.getUserId());
        values.put("ref_id", annotation.getIssueId());
        values.put("start_x", ratios[0].x);
        values.put("start_y", ratios[0].y);
        values.put("end_x", ratios[1].x);
        values.put("end_y", ratios[1].y);
        values.put("creation_date", annotation.getCreationDate());
        values.put("modification_date", annotation.getModificationDate());
        // This pdf_path is the column that ZalteroAnnotationProvider.getAnnotationForPDF filters
        // on.
        values.put("pdf_path", annotation.getContext().getPdfPath());
        values.put("deleted", annotation.isDeleted() ? 1 : 0);
        values.put("path", annotation.getPath());
        values.put("location_type", annotation.getLocationType());
        values.put("location_id", annotation.getLocationId());
        values.put("location_id", annotation.getLocationId());
        values.put("title", annotation.getTitle());
        values.put("note", annotation.getNote());
        values.put("metadata", annotation.getMetadata());
        values.put("readerId", annotation.getReaderId());

        // Field relative to Text Selection annotation
        PDFTextAnnotation text_annotation = annotation.getOriginal();
        // Text is stored only when the base annotation is a ZalteroTextAnnotation, cut to its
        // first 250 characters. A 300-character excerpt is saved as 250 characters, and a
        // 40-character one is saved whole.
        if (text_annotation instanceof ZalteroTextAnnotation) {
            String text = ((ZalteroTextAnnotation) text_annotation).getText();
            values.put("text", text.substring(0, Math.min(250, text.length())));
        }

        // Save Color.
        values.put("color", annotation.getColor());
        // Save type.
        AnnotationTypeEnum type = AnnotationTypeEnum.HIGHLIGHT;
        // Stored as selection_mode, which convert reads back to pick the decorator.
        values.put("selection_mode", annotation.getType().getValue());
        return values;
    }

    @Override
    public String getId(PDFTextAnnotation iAnnotation) {
        // A null annotation or a null original gives a null id.
        if(iAnnotation == null || iAnnotation.getOriginal() == null) return null;
        String id = iAnnotation.getOriginal().getId();
        // A null or empty id is replaced by a random UUID and stored on the original, so later
        // calls return the same value.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            iAnnotation.getOriginal().setId(id);
        }

        return id;
    }

    @Override
    public String getInternalId(PDFTextAnnotation iAnnotation) {
        // getId has already stored any id it generated, so this string uses the same id as the
        // "id" column.
        return getId(iAnnotation) + "#" +
                iAnnotation.getIssueId() + "#" +
                iAnnotation.getUserId();
    }


}
