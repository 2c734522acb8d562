/*
 * Copies translated annotation text from a translation model onto the reading zones that the
 * paneling injection already placed on the document's pages. injectTranslationAnnotations walks
 * articles, layouts and pages in document order and pairs the n-th page with the n-th translation
 * spread. It relies on each page already holding a reading motion whose zones list annotation IDs.
 * Each known ID is looked up in that spread's bubble map and turned into an AnnotationTranslation
 * by getTranslationAnnotation. Models from different issues, or with different spread counts, are
 * rejected with a log entry.
 */
package com.ralvavan.dp.reader.model.json.injectors;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingSpread;
import com.ralvavan.dp.reader.model.json.translation.TranslationBubble;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;
import com.ralvavan.dp.reader.model.json.translation.TranslationSpread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that provides all necessary methods to inject information from the JSONModels into the remaining data
 * structures of the document. (Updates GOM structure) Everything is accessed statically, so no instantiation is
 * needed!
 */
public abstract class TranslationInjector
{
   private static final String LOG_TAG = "TranslationInjector";

   static public void injectTranslationAnnotations(AVEDocument avedoc, String translationFilePath,
      TranslationModel translationModel, PanelingModel panelingModel)
   {
      // A null or empty path, or a missing paneling model, makes the call return silently.
      // translationModel must be non-null, since it is dereferenced on the next line.
      if (translationFilePath != null && translationFilePath.length() > 0 && panelingModel != null)
      {
         // Both models must carry the same cloud issue ID. The translation model's ID must also be
         // non-null, because equals is called on it.
         if (translationModel.getCloudIssueId().equals(panelingModel.getCloud_issue_id()))
         {
            final List<TranslationSpread> translationSpreads = translationModel.getSpreads();
            final List<PanelingSpread> panelingSpreads = panelingModel.getSpreads();

            // A spread-count mismatch logs an error and injects nothing. If either list is null,
            // neither branch runs.
            if (translationSpreads != null && panelingSpreads != null
               && translationSpreads.size() != panelingSpreads.size())
            {
               Log.e(LOG_TAG, "inject::Invalid models : different spreads count.");
            }
            else if (translationSpreads != null && panelingSpreads != null && avedoc != null)
            {
               // spreadPosition counts pages across all articles and layouts together. For
               // example, with 3 spreads and 5 pages, pages 4 and 5 are left untouched.
               final int spreadsCount = translationSpreads.size();

               int spreadPosition = 0;

               List<Layout> articleLayouts;
               List<Page> articlePages;
               Map<String, TranslationBubble> translationBubbles;
               List<ReadingMotion> readingMotions;
               List<ReadingZone> readingZones;

               for (Article article : avedoc.getArticles())
               {
                  articleLayouts = article.getLayouts();
                  for (Layout layout : articleLayouts)
                  {
                     articlePages = layout.getPages();
                     for (Page currentPage : articlePages)
                     {
                        if (spreadPosition < spreadsCount)
                        {
                           readingMotions = currentPage.getReadingMotions();

                           translationBubbles = translationSpreads.get(spreadPosition).getBubbles();

                           // Should not have multiple readingMotions since are created all to null
                           if (readingMotions != null && !readingMotions.isEmpty() && translationBubbles != null
                              && !translationBubbles.isEmpty())
                           {
                              // Only the first reading motion is read, which matches the single
                              // motion the paneling injector stores per page.
                              readingZones = readingMotions.get(0).getReadingZones();
                              if (readingZones != null && !readingZones.isEmpty())
                              {
                                 AnnotationTranslation currentAnnotationTranslation;
                                 TranslationBubble currentTranslationBubble;

                                 for (ReadingZone currentReadingZone : readingZones)
                                 {
                                    // A fresh map is built for each zone. Every zone's
                                    // translations are therefore replaced, with an empty map when
                                    // none of its annotations match.
                                    Map<String, AnnotationTranslation> currentAnnotationTranslations = new HashMap<String, AnnotationTranslation>();

                                    List<String> knownAnnotations = currentReadingZone.getAnnotations();
                                    if (knownAnnotations != null && !knownAnnotations.isEmpty())
                                    {
                                       for (String currentAnnotationID : knownAnnotations)
                                       {
                                          currentTranslationBubble = translationBubbles.get(currentAnnotationID);

                                          // Annotation IDs that have no bubble in this spread are
                                          // skipped, so the map holds only translated annotations.
                                          if (currentTranslationBubble != null)
                                          {
                                             currentAnnotationTranslation = getTranslationAnnotation(currentTranslationBubble);
                                             currentAnnotationTranslations.put(currentAnnotationID,
                                                currentAnnotationTranslation);
                                          }

                                       }
                                    }

                                    currentReadingZone.setAnnotationTranslations(currentAnnotationTranslations);
                                 }
                              }
                           }

                           // The counter advances for every page within range, even when the page
                           // had no motions or bubbles. This keeps page order and spread order
                           // aligned.
                           spreadPosition++;
                        }
                     }
                  }
               }
            }
         }
         else
         {
            Log.e(LOG_TAG, "inject::using models from different issues. Issues are "
               + translationModel.getCloudIssueId() + " | " + panelingModel.getCloud_issue_id());
         }
      }
   }

   /**
    * Converts a translation bubble instance into an annotation translation object.
    * 
    * @param translationBubble The original translation bubble parsed from json.
    * @return An annotation translation object which has the same structure as the TranslationBubble object.
    */
   private static AnnotationTranslation getTranslationAnnotation(TranslationBubble translationBubble)
   {
      // Only the bubble's ID and text are carried over to the annotation translation.
      return new AnnotationTranslation(translationBubble.getId(), translationBubble.getText());
   }

}
