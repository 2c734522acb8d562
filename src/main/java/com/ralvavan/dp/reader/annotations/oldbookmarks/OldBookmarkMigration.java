/*
 * Moves bookmarks and notes out of the legacy bookmark database into the annotation store, then
 * deletes the legacy database. migrate reads every BookmarkIssue through the issue DAO of
 * DatabaseHelper. Each bookmark and each note of an issue becomes an Annotation, saved through an
 * AnnotationsEntities repository, and each issue also gets one ReferenceCaches row. Deletion runs
 * only after every issue has been saved, so once a run completes, later calls stop at the exists
 * check.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.oldbookmarks.database.DatabaseHelper;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.util.List;
import java.util.Locale;

public class OldBookmarkMigration {

    /**
     * Bookmark old database migration
     */
    public static void migrate(Context context) {

        // if old database not exists : do nothing
        if (!DatabaseHelper.exists(context)) {
            // A missing legacy file means there is nothing to migrate; checking the file first
            // also keeps the helper from opening the database and creating an empty one.
            return;
        }

        // old database exists : migrate old data
        List<BookmarkIssue> bookmarkIssueList = DatabaseHelper.getInstance(context).getBookmarkIssueDao().fetchAll();

        // init annotation database
        AnnotationDataBridge dataBridge = AnnotationDataBridge.getInstance(context);
        IAnnotationsEntities annotationsEntities = new AnnotationsEntities(dataBridge);
        // One timestamp is taken before the loop and used as both creation and modification date
        // on every annotation and reference cache, so all migrated rows carry the same time.
        long modificationDate = System.currentTimeMillis();

        for (BookmarkIssue bookmarkIssue : bookmarkIssueList) {
            // migrate bookmark marker
            for (Bookmark bookmark : bookmarkIssue.getBookmarks()) {

                Annotation annotation = new Annotation();
                annotation.setType(AnnotationTypeEnum.BOOKMARK);
                // The path is "articleId/pageId/0", and Locale.US keeps the digits ASCII whatever
                // the device locale is; for example, article 12 and page 3 give "12/3/0".
                annotation.setPath(String.format(Locale.US, "%d/%d/0", bookmark.getArticleId(), bookmark.getPageId()));
                annotation.setTitle(bookmark.getTitle());
                annotation.setIssueId(bookmarkIssue.getId());
                annotation.setModificationDate(modificationDate);
                annotation.setCreationDate(modificationDate);
                annotation.setUserId("");

                annotationsEntities.getAnnotationRepository().save(annotation);
            }

            // migrate bookmark notes
            int nbNotes = 0;
            for (BookmarkNote bookmarkNote : bookmarkIssue.getBookmarkNotes()) {

                nbNotes++;

                Annotation annotation = new Annotation();
                annotation.setType(AnnotationTypeEnum.NOTE);
                annotation.setPath(String.format(Locale.US, "%d/%d/0", bookmarkNote.getArticleId(), bookmarkNote.getPageId()));
                annotation.setTitle(context.getResources().getString(R.string.afdpreaderengine_annotation_note) + " " + nbNotes);
                annotation.setNote(bookmarkNote.getText());
                annotation.setIssueId(bookmarkIssue.getId());
                annotation.setModificationDate(modificationDate);
                annotation.setCreationDate(modificationDate);
                annotation.setUserId("");

                annotationsEntities.getAnnotationRepository().save(annotation);
            }

            // add a referenceCache for the issue
            ReferenceCaches referenceCaches = new ReferenceCaches();
            referenceCaches.setModificationDate(modificationDate);
            // The reference cache is keyed by the app package name and the issue id, and one is
            // saved per issue even when that issue has no bookmarks or notes.
            referenceCaches.setAppId(context.getApplicationContext().getPackageName());
            referenceCaches.setRefId(bookmarkIssue.getId());
            annotationsEntities.getReferenceCachesRepository().save(referenceCaches);
        }

        // remove old database
        DatabaseHelper.delete(context);
    }
}
