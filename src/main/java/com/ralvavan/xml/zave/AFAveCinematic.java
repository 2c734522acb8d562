/*
 * Holds one device's reading layout: an ordered list of pages of scenes, articles built from
 * scenes, and scene transitions looked up by target string. A scene is addressed either as (page
 * index, scene index within the page) or by a global index that counts scenes across all pages in
 * page order. Most methods convert between the two by summing the scene counts of earlier pages.
 * referencePageForSceneAtIndex instead maps a global index to a page by parsing the scene's page
 * id as an integer, and pageScenePosition combines that with the per-page offset. Lookups only
 * find pages, articles and transitions added before them.
 */
package com.ralvavan.xml.zave;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

public class AFAveCinematic
{
    public static final int AFAVE_IMAGE_SHOT = 600;
    public static final int AFAVE_TEXT_SHOT  = 601;
    
    public static final int AFAVE_COMIC_READER = 710;
    public static final int AFAVE_TEXT_READER = 711;
    
    private String _comicID;
    private AFAveDevice _device;
    private Vector<AFAvePage> _pages;
    
    private Vector<AFAveArticle> _articles;
    
    /**
     * Transitions are keyed by their target string, so adding another one with the same target
     * replaces the earlier one.
     */
    private Dictionary<String, AFAveSceneTransition> _appearTransitions;
    private Dictionary<String, AFAveSceneTransition> _disappearTransitions;
    /**
     * Keyed by the group's whole targets string.
     */
    private Dictionary<String, AFAveSceneTransitionGroup> _transitionGroups;

    // public init methods
    public AFAveCinematic(String comicID, AFAveDevice device)
    {
        _comicID = comicID;
        _device = device;
        _pages = new Vector<AFAvePage>();
        
        _articles = new Vector<AFAveArticle>();
        
        _appearTransitions = new Hashtable<String, AFAveSceneTransition>();
        _disappearTransitions = new Hashtable<String, AFAveSceneTransition>();
        _transitionGroups = new Hashtable<String, AFAveSceneTransitionGroup>();
        
    }

    // properties
    public String getComicID()
    {
        return _comicID;
    }

    public AFAveDevice getDevice()
    {
        return _device;
    }

    public void setDevice(AFAveDevice newValue)
    {
        _device = newValue;
    }

    // pages
    public int pageCount()
    {
        return _pages.size();
    }

    /**
     * Out-of-range indexes give null. A page with no scenes is replaced by the page after it; only
     * one empty page is skipped, and an empty last page gives null.
     */
    public AFAvePage pageAtIndex(int index)
    {
        if (index >= pageCount() || index <0)
        {
            return null;
        }

        // an empty page is skipped in favour of the next one
        if (_pages.get(index).sceneCount() == 0)
        {
        	index++;
        }
        
        if (index >= pageCount() || index <0)
        {
            return null;
        }
        
        return _pages.get(index);
    }

    public void addPage(AFAvePage page)
    {
        _pages.add(page);
    }

    /**
     * Returns a copy, so callers cannot reorder the pages; with no pages it returns null rather
     * than an empty vector.
     */
    public Vector<AFAvePage> pages()
    {
        if (_pages.isEmpty())
        {
            return null;
        }

        return new Vector<AFAvePage>(_pages);
    }

    public int getSceneCount()
    {
        int res = 0;
        for (int i = 0; i < _pages.size() ; i++) 
        {
            res += _pages.get(i).sceneCount();
        }
        return res;
    }
    
    /**
     * Flattens the scenes of every page in page order; a scene's position in this vector is its
     * global index.
     */
    public Vector<AFAveScene> getScenes()
    {
        Vector<AFAveScene> res = new Vector<AFAveScene>();
        
        for (int i = 0; i < _pages.size() ; i++) 
        {
            res.addAll(_pages.get(i).scenes());
        }
        return res;
    }
    
    /**
     * Linear search over the flattened scenes: the first match wins, and the result is null if no
     * scene has the id.
     */
    public AFAveScene getSceneForID(String uid)
    {
        Vector<AFAveScene> scenes = getScenes();
        AFAveScene res = null;
        
        for (int i = 0; res==null &&  i < scenes.size() ; i++) 
        {
            if (scenes.get(i).getSceneId().equals(uid))
            {
                res = scenes.get(i);
            }
        }
        return res;
    }
    

    public AFAveScene firstSceneInPageAtIndex(int index)
    {
        AFAvePage page = pageAtIndex(index);
        if (page != null)
        {
            return page.firstScene();
        }
        return null;
    }

    /**
     * A scene index past the end of a page rolls over into the following pages. With pages of 3, 2
     * and 4 scenes, (0, 4) finds page 0 too short, recurses with (1, 1) and returns the second
     * scene of page 1. Gives null once the index runs past the last page.
     */
    public AFAveScene sceneForPageSceneIndex(int page, int scene)
    {
        AFAveScene res;
        
        AFAvePage pageObj = pageAtIndex(page);
        if ((pageObj != null) && (pageObj.sceneCount() > scene))
        {
            res = pageObj.sceneAtIndex(scene);
        }
        else if ((pageObj != null) && (pageObj.sceneCount() <= scene) && pageAtIndex(page + 1) != null)
        {
            res = this.sceneForPageSceneIndex(page + 1, (scene - pageObj.sceneCount()));
        }
        else
        {
            res = null;
        }

        return res;
    }
    
    /**
     * Same rollover as sceneForPageSceneIndex, but it returns the page where the scene lands: with
     * pages of 3, 2 and 4 scenes, (0, 4) gives 1. If there is no later page, the given page is
     * returned unchanged.
     */
    public int realPageForPageSceneIndex(int page, int scene)
    {        
        AFAvePage pageObj = pageAtIndex(page);
        if (pageObj != null && pageObj.sceneCount() <= scene && pageAtIndex(page + 1) != null)  
        {
            return this.realPageForPageSceneIndex(page + 1, (scene - pageObj.sceneCount()));
        }
        
        return page;
    }

    /**
     * Sum of the scene counts of all earlier pages; with pages of 3, 2 and 4 scenes, page 2 starts
     * at global index 5. An index past the last page gives -1.
     */
    public int indexOfFirstSceneInPageAtIndex(int index)
    {
        int indexGlobal = 0;
        
        if (index >= _pages.size())
        {
            return -1;
        }
        
        for (int i = 0; i < index; i++)
        {
            indexGlobal += _pages.get(i).sceneCount();
        }
        
        return indexGlobal;
    }
    
    /**
     * With pages of 3, 2 and 4 scenes, page 1 gives 3 + 2 - 1 = 4.
     */
    public int indexOfLastSceneInPageAtIndex(int index)
    {
        int indexGlobal = 0;
        
        if (index >= this.pageCount())
        {
            return -1;
        }
        
        for (int i = 0; i < index; i++)
        {
            indexGlobal += _pages.get(i).sceneCount();
        }
        
        AFAvePage lastPage = this.pageAtIndex(index);
        if (lastPage != null)
        {
            indexGlobal += lastPage.sceneCount() - 1;
        }
        
        return indexGlobal;
    }
    
    /**
     * Returns {scene index within page, page index}, in that order. An unknown id is logged and
     * treated as global index 0. With pages of 3, 2 and 4 scenes, the scene at global index 4 with
     * page id "1" gives first index 3 and so {1, 1}.
     */
    public int[] pageScenePosition(String uid)
    {
        int[] scenePos = new int[2];
        Vector<AFAveScene> scenes = this.getScenes();
                
        int nbScene = scenes.size();
        int index = -1;
        
        for (int i = 0; index==-1 && i < nbScene ; i++) 
        {
            if (scenes.get(i).getSceneId().equals(uid))
            {
                index = i;
            }
        }

        if (index == -1)
        {
            Log.e("pageScenePosition", "scene index =-1 for id = " + uid);
            index = 0;
        }
        
        // The page comes from the scene's page id, not from counting scenes, so page ids must hold
        // page indexes for the offset on the next line to be right.
        scenePos[1] = this.referencePageForSceneAtIndex(index);     
        scenePos[0] = index - this.indexOfFirstSceneInPageAtIndex(scenePos[1]);
       
        return scenePos;
    
    }
    
    // returns the scene containing the point, or else the one with the corner nearest to it
    public int indexOfSceneInPageAtIndexAtPoint(int pageNum, Point inPoint)
    {
        if (pageNum >= _pages.size())
        {
            return -1;
        }
        
        // Results are global indexes, so the loop position i is offset by the page's first global
        // index; a page with no scenes returns that first index unchanged.
        int firstIndex = this.indexOfFirstSceneInPageAtIndex(pageNum);
        int index = firstIndex;
        AFAvePage page = _pages.get(pageNum);
        
        if (page != null)
        {
            int nbTrancheImage = page.sceneCount();
            float distTL = Float.MAX_VALUE;
            int i;
            
            for (i = 0; i < nbTrancheImage; i++)
            {
                AFAveScene scene = page.sceneAtIndex(i);
                if (scene != null)
                {
                    RectF sourceRect = scene._sceneRect;
                    if (sourceRect.contains(inPoint.x, inPoint.y))
                    {
                        return firstIndex + i;
                    }
                    
                    PointF topLeft = new PointF(sourceRect.left, sourceRect.top);
                    // Squared distances give the same order as true distances without a square
                    // root; because the test is strict, an earlier scene keeps a tie.
                    float d = ((topLeft.x - inPoint.x) * (topLeft.x - inPoint.x)) + ((topLeft.y - inPoint.y) * (topLeft.y - inPoint.y));
                    
                    if (d < distTL)
                    {
                        distTL = d;
                        index = firstIndex + i;
                    }
                    
                    PointF topRight = new PointF(sourceRect.right, sourceRect.top);
                    d = ((topRight.x - inPoint.x) * (topRight.x - inPoint.x)) + ((topRight.y - inPoint.y) * (topRight.y - inPoint.y));
                    
                    if (d < distTL)
                    {
                        distTL = d;
                        index = firstIndex + i;
                    }
                    
                    PointF bottomLeft = new PointF(sourceRect.left, sourceRect.bottom);
                    d = ((bottomLeft.x - inPoint.x) * (bottomLeft.x - inPoint.x)) + ((bottomLeft.y - inPoint.y) * (bottomLeft.y - inPoint.y));
                    
                    if (d < distTL)
                    {
                        distTL = d;
                        index = firstIndex + i;
                    }
                    
                    PointF bottomRight = new PointF(sourceRect.right, sourceRect.bottom);
                    d = ((bottomRight.x - inPoint.x) * (bottomRight.x - inPoint.x)) + ((bottomRight.y - inPoint.y) * (bottomRight.y - inPoint.y));
                    
                    if (d < distTL)
                    {
                        distTL = d;
                        index = firstIndex + i;
                    }
                }
            }
        }
        
        return index;   
    }

    public int indexOfFirstSceneInReferencePage(int referencePageIndex)
    {
        int indexGlobal = 0;
        
        if (referencePageIndex >= this.pageCount())
        {
            return -1;
        }
        
        for (int k = 0; k < referencePageIndex; k++)
        {
            indexGlobal += _pages.get(k).sceneCount();
        }
        
        return indexGlobal;
    }

    /**
     * Indexes at or below 0 map to page 0, and indexes above the scene count map to the last page.
     * Otherwise the scene's page id is parsed as an integer, and a missing or non-numeric id gives
     * -1. An index equal to the scene count also gives -1, because no scene sits there.
     */
    public int referencePageForSceneAtIndex(int sceneIndex)
    {
        int index;
        
        if (sceneIndex <= 0)
        {
            index = 0;
        }
        
        else if (sceneIndex > this.getSceneCount())
        {
            index = _pages.size() - 1;
        }
        else 
        {
            Vector<AFAveScene> scenes = this.getScenes();

            if (sceneIndex < scenes.size())
            {
                AFAveScene scene = scenes.get(sceneIndex);
                String pageId = scene.getPageId();
                
                if ((pageId != "") && (pageId != null))
                {
                    // Scanner reads the first whitespace-separated token, so "12" gives 12 while
                    // "p12" fails hasNextInt.
                    Scanner scanner = new Scanner(pageId);
                    
                    if (scanner.hasNextInt() == true)
                    {
                        index = scanner.nextInt();
                    }
                    else
                    {
                        index = -1;
                    }
                }
                else
                {
                    index = -1;
                }
            }
            else            
            {
                index = -1;
            }
        }
        
        return index;
    }
    
    /**
     * Counts both appear and disappear entries; transition groups are not included.
     */
    public int sceneTransitionCount()
    {
        return _appearTransitions.size() + _disappearTransitions.size();
    }

    /**
     * A transition without a target is ignored instead of stored.
     */
    public void addAppearTransition(AFAveSceneTransition transition)
    {
        if(transition!=null && transition.target != null && transition.target!= "")
        {
            _appearTransitions.put(transition.target, transition);
        }
    }

    public void addDisappearTransition(AFAveSceneTransition transition)
    {
        if(transition!=null && transition.target != null && transition.target!= "")
        {
            _disappearTransitions.put(transition.target, transition);
        }
    }

    public AFAveSceneTransition appearTransitionForTarget(String target)
    {
        AFAveSceneTransition transition = null;

        if(target != "" && target != null)
        {        
            transition = _appearTransitions.get(target);
        }
        
        return transition;
    }

    public AFAveSceneTransition disappearTransitionForTarget(String target)
    {
        AFAveSceneTransition transition = null;

        if(target != "" && target != null)
        {        
            transition = _disappearTransitions.get(target);
        }
        return transition;
    }

    public void addTransitionGroup(AFAveSceneTransitionGroup transitionGroup)
    {
        if(transitionGroup!=null && transitionGroup._targets != null && transitionGroup._targets != "")
        {
            _transitionGroups.put(transitionGroup._targets, transitionGroup);
        }
    }

    /**
     * Matches only the exact targets string the group was added under.
     */
    public AFAveSceneTransitionGroup transitionGroupForTargets(String targets)
    {
        AFAveSceneTransitionGroup transitionGroup = null;

        if(targets != null && targets != "")
        {
            transitionGroup = _transitionGroups.get(targets);
        }
        return transitionGroup;
    }
    
    /**
     * Global index of a per-page position: with pages of 3 and 2 scenes, (1, 1) gives 3 + 1 = 4. A
     * page past the end contributes -1.
     */
    public int getSceneCountAt (int page, int scene)
    {
        return this.indexOfFirstSceneInPageAtIndex (page) + scene;
    }
    
    public Vector<AFAveArticle> getArticles()
    {
        return _articles;
    }
    
    public void addArticle(AFAveArticle articles)
    {
        _articles.add(articles);
    }
    
    /**
     * Vector.lastElement throws NoSuchElementException when no article has been added.
     */
    public AFAveArticle lastArticle()
    {
        return _articles.lastElement();
    }
    
    /**
     * Scans the articles in insertion order and returns the first one that holds a scene with this
     * id, or null if none does.
     */
    public AFAveArticle getArticleForSceneId(String id)
    {
        AFAveArticle article = null;
        
        for (int i = 0; article == null && i < _articles.size(); i++) 
        {
            
            for (int j = 0; article == null && j <  _articles.get(i)._scenes.size(); j++) 
            {
                if (_articles.get(i)._scenes.get(j).getSceneId().equals(id))
                {
                    article = _articles.get(i);
                }
            }   
        }
        
        return article;
    }
    
    @Override
    public String toString()
    {
        String result = "";
        result += "cinematic with " + _pages.size() + " pages " + "\n";
        result += _pages + "\n";
        result += "  appearTransitions " + "\n ";
        result += _appearTransitions + " " + "\n";
        result += " disappearTransitions " + "\n ";
        result += _disappearTransitions + " "  + "\n";
        result += "   groups " + "\n";
        result += _transitionGroups;
        return result;
    }    
}
