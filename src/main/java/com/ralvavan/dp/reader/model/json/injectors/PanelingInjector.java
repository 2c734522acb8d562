package com.ralvavan.dp.reader.model.json.injectors;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.json.paneling.PanelingBubble;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingPanel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingSpread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that provides all necessary methods to inject information from the JSONModels into the remaining data
 * structures of the document. (Updates GOM structure) Everything is accessed statically, so no instantiation is
 * needed!
 */
public abstract class PanelingInjector
{

   /**
    * This constant is used to fill panels(RZs) that are missing from the model (in the spreads that have no panels).
    */
   private static final String READING_ZONE_NAME_CREATING_WITHOUT_MODEL = "RZ_CREATED_FOR_FILLING_";
   /** This constant is an offset that we leave for full page panels (RZ). */
   private static final double OFFSET_FOR_FULL_PAGE_PANEL = 0.0001;

   /**
    * This method creates proper data strucutures inside document and appropriately connects them. This method wihout
    * eloquence: Injects parsed model to pages list and pages' reading motions, since no document information was
    * parsed in the model, won't touch any meta/document information.
    * 
    * @param avedoc the document where the model data will be stored.
    * @param panelingModel the parsed paneling model.
    */
   public static void inject(AVEDocument avedoc, PanelingModel panelingModel)
   {
      // Spreads are matched to pages purely by order across all articles and layouts, so the nth
      // spread goes to the nth page.
      if (avedoc != null && panelingModel != null)
      {
         final List<PanelingSpread> panelingSpreads = panelingModel.getSpreads();
         if (panelingSpreads != null)
         {
            final int spreadsCount = panelingSpreads.size();

            int spreadPosition = 0;

            ReadingMotion prevReadingMotion = null;

            List<Layout> articleLayouts;
            List<Page> articlePages;
            ReadingMotion newReadingMotion;
            for (Article article : avedoc.getArticles())
            {
               articleLayouts = article.getLayouts();
               for (Layout layout : articleLayouts)
               {
                  articlePages = layout.getPages();
                  for (Page page : articlePages)
                  {
                     // We're resetting here the readingMotions since they will be reinitialize if a model is provided
                     page.setReadingMotions(null);

                     // Extra spreads beyond the page count are ignored.
                     if (spreadPosition < spreadsCount)
                     {
                        newReadingMotion = new ReadingMotion();

                        // Builds a doubly linked chain of reading motions across pages, in
                        // document order, ignoring article boundaries.
                        newReadingMotion.setPreviousReadingMotion(prevReadingMotion);
                        if (prevReadingMotion != null)
                        {
                           prevReadingMotion.setNextReadingMotion(newReadingMotion);
                        }

                        newReadingMotion.setPageID(page.getIndex());

                        // The type value is kept exactly as is.
                        newReadingMotion.setType("712");
                        newReadingMotion.setReadingZones(getAsReadingZoneArrayList(panelingSpreads.get(spreadPosition),
                           page, avedoc.isRightToLeftMode()));

                        // Each page gets exactly one reading motion, which is what
                        // TranslationInjector relies on when it reads index 0.
                        ArrayList<ReadingMotion> readingMotions = new ArrayList<ReadingMotion>();
                        readingMotions.add(newReadingMotion);
                        page.setReadingMotions(readingMotions);

                        spreadPosition++;
                        prevReadingMotion = newReadingMotion;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * This method converts a list of PanelingPanel objects (contained in a PanelingSpread object) into an ArrayList of
    * ReadingZone objects.
    * 
    * @param spread The spread to be converted into reading zones.
    * @param currentPage The current page (of the spread) the reading zones are added to
    * @param isRightToLeft Whether the document is read right to left
    * @return An array of the converted PanelingPanels objects into ReadingZone objects.
    */
   private static ArrayList<ReadingZone> getAsReadingZoneArrayList(PanelingSpread spread, Page currentPage,
      boolean isRightToLeft)
   {
      // A null spread yields null reading zones; a spread with no panels yields generated
      // full-page zones.
      if (spread != null)
      {
         List<PanelingPanel> panelingPanelsArrayList = spread.getPanels();
         ArrayList<ReadingZone> readingZoneArrayList = new ArrayList<ReadingZone>();

         // Both a null and an empty panel list fall through to the generated zones.
         if (panelingPanelsArrayList != null && !panelingPanelsArrayList.isEmpty())
         {
            for (PanelingPanel p : panelingPanelsArrayList)
            {
               readingZoneArrayList.add(getAsReadingZone(p));
            }
         }
         else
         {
            // When we don't have a model or we have an empty spread we create a full page panel
            if (currentPage != null)
            {
               // When currentPage is null, the returned list is empty rather than null.
               if (currentPage instanceof Spread)
               {
                  Spread currentSpread = (Spread) currentPage;
                  // Horizontal Spread case
                  if (currentSpread.getNumberOfPages() == 2)
                  {
                     // Each half of a two-page spread is 0.5 wide. The left zone is x 0.0001 with
                     // width 0.4999, and the right zone is x 0.5001 with width 0.4999.
                     final double panelLongSize = 0.5;

                     // LeftPage FullPage Panel
                     ReadingZone leftPageFullPagePanel = new ReadingZone();
                     leftPageFullPagePanel.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL,
                        OFFSET_FOR_FULL_PAGE_PANEL, panelLongSize - OFFSET_FOR_FULL_PAGE_PANEL,
                        1 - OFFSET_FOR_FULL_PAGE_PANEL));

                     // Test read right to left is active and set scene ID appropriately
                     String sceneLeft = READING_ZONE_NAME_CREATING_WITHOUT_MODEL
                        + (isRightToLeft ? currentSpread.getPages().get(1).getPageIndex() : currentSpread.getPages().get(
                           0).getPageIndex());
                     leftPageFullPagePanel.setSceneID(sceneLeft);
                     leftPageFullPagePanel.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                     // RightPage FullPage Panel
                     ReadingZone rightPageFullPagePanel = new ReadingZone();

                     rightPageFullPagePanel.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL + panelLongSize,
                        OFFSET_FOR_FULL_PAGE_PANEL, panelLongSize - OFFSET_FOR_FULL_PAGE_PANEL,
                        1 - OFFSET_FOR_FULL_PAGE_PANEL));

                     // Test read right to left is active and set scene ID appropriately
                     String sceneRight = READING_ZONE_NAME_CREATING_WITHOUT_MODEL
                        + (isRightToLeft ? currentSpread.getPages().get(0).getPageIndex() : currentSpread.getPages().get(
                           1).getPageIndex());
                     rightPageFullPagePanel.setSceneID(sceneRight);
                     rightPageFullPagePanel.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                     // If reading RTL, RZn list has to start with the right page
                     if (isRightToLeft)
                     {
                        readingZoneArrayList.add(rightPageFullPagePanel);
                        readingZoneArrayList.add(leftPageFullPagePanel);
                     }
                     else
                     {
                        readingZoneArrayList.add(leftPageFullPagePanel);
                        readingZoneArrayList.add(rightPageFullPagePanel);
                     }
                  }
                  else
                  // Vertical Spread Case
                  {
                     // FullPage Panel
                     ReadingZone fullPagePanel = new ReadingZone();
                     // Covers spreads with any page count other than two, naming the zone after
                     // the first page only.
                     fullPagePanel.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL, OFFSET_FOR_FULL_PAGE_PANEL,
                        1 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));

                     fullPagePanel.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL
                        + currentSpread.getPages().get(0).getPageIndex());
                     fullPagePanel.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                     readingZoneArrayList.add(fullPagePanel);
                  }

               }
               else
               // Not a spread simple Page Case
               {
                  // FullPage Panel
                  ReadingZone fullPagePanel = new ReadingZone();
                  fullPagePanel.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL, OFFSET_FOR_FULL_PAGE_PANEL,
                     1 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));

                  fullPagePanel.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL + currentPage.getPageIndex());
                  fullPagePanel.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                  readingZoneArrayList.add(fullPagePanel);
               }

            }

         }
         return readingZoneArrayList;
      }
      else
      {
         return null;
      }
   }

   /**
    * This method converts a PanelingPanel object into a ReadingZone object.
    * 
    * @param panel The panel to be converted.
    * @return The converted panel object into a reading zone object.
    */
   private static ReadingZone getAsReadingZone(PanelingPanel panel)
   {
      final ReadingZone currentReadingZone = new ReadingZone();

      // Panel coordinates are copied unchanged, so they must already be in the same normalized
      // units as the generated zones.
      currentReadingZone.setZone(new Constants.Rect(panel.x, panel.y, panel.width, panel.height));
      currentReadingZone.setSceneID(panel.getId());
      currentReadingZone.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

      // If paneling contains annotations, parse them and add them to appropriate ReadingZone
      if (panel.getBubbles() != null)
      {
         List<String> shotName = new ArrayList<String>();
         Map<String, Constants.Rect> shotRects = new HashMap<String, Constants.Rect>();
         List<String> annotName = new ArrayList<String>();
         Map<String, AnnotationCoordinate> annotationCoordinates = new HashMap<String, AnnotationCoordinate>();

         // Bubbles of kind "point" become annotation points that translation can attach to; all
         // other kinds become shot rectangles. A null kind throws.
         for (PanelingBubble bubble : panel.getBubbles().values())
         {
            if (!bubble.getKind().equalsIgnoreCase("point"))
            {
               shotName.add(bubble.getId());
               // Bubble IDs are map keys, so a duplicate ID keeps only the last rectangle or point
               // while the name list keeps both.
               shotRects.put(bubble.getId(), new Constants.Rect(bubble.x, bubble.y, bubble.width, bubble.height));
            }
            else
            {
               annotName.add(bubble.getId());
               annotationCoordinates.put(bubble.getId(), new AnnotationCoordinate(bubble.getId(),
                  new Constants.Point(bubble.x, bubble.y)));
            }
         }

         currentReadingZone.setShots(shotName);
         currentReadingZone.setShotRects(shotRects);

         currentReadingZone.setAnnotations(annotName);
         currentReadingZone.setAnnotationCoordinates(annotationCoordinates);
      }

      return currentReadingZone;
   }
}
