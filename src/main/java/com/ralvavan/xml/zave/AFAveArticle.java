/*
 * Groups the shots of one or more scenes into an article, putting text shots in a text list and
 * every other shot in an image list, and keeps the scenes it was built from. Both constructors
 * fill the lists through setTextContent and setImages. Both take the article's background from the
 * first text shot they meet. The next-scene id and end-transition type start empty and change only
 * through their setters. The add methods append to whichever lists are current.
 */
package com.ralvavan.xml.zave;

import java.util.Vector;

public class AFAveArticle
{
    private Vector<AFAveTextShot> _content          = null;
    private Vector<AFAveImageShot> _images          = null;
    private String _idFirstScene                    = "";
    private String _idNextScene                     = "";
    private String _endTransitionType               = "";
    /**
     * -1 means no color yet: the constructors copy a text shot's color only while this still holds
     * -1, so the first text shot decides.
     */
    private long   _backgroundColor                 = -1;
    
    /**
     * Scenes that make up the article; the list constructor stores the caller's vector itself, so
     * later changes to that vector show here.
     */
    public Vector<AFAveScene> _scenes;
    
    public AFAveArticle(AFAveScene firstScene)
    {
        _scenes = new Vector<AFAveScene>();
        _idFirstScene = firstScene.getSceneId();
        
        Vector<AFAveTextShot> textContent = new Vector<AFAveTextShot>();
        Vector<AFAveImageShot> imageArray = new Vector<AFAveImageShot>();
        
        // Shots are sorted by runtime type: text shots go to the text list, image shots to the
        // image list, and any other shot is wrapped in a new image shot.
        for(int i = 0; i < firstScene.shotCount(); i++)
        {
            if(firstScene.shots().get(i) instanceof AFAveTextShot)
            {
                if (_backgroundColor == -1)
                    setBackgroundColor (((AFAveTextShot)firstScene.shots().get(i)).getBackgroundColor());
                
                textContent.add((AFAveTextShot)firstScene.shots().get(i));
            }
            else if(firstScene.shots().get(i) instanceof AFAveImageShot)
            {
                imageArray.add((AFAveImageShot)firstScene.shots().get(i));
            }
            else
            {
                // The wrapper gets the scene's file name and its absolute width and height cast to
                // int, so fractions are dropped, e.g. 1024.7 becomes 1024.
                imageArray.add(new AFAveImageShot( firstScene.shots().get(i) , firstScene.getFileName(), (int)firstScene.getAbsoluteWidth(), (int)firstScene.getAbsoluteHeight() ));
            }
        }
       
        
       
        setTextContent(textContent);
        setImages(imageArray);
        
        _scenes.add(firstScene);
    }
    
    /**
     * Needs at least one scene, since the first scene's id is read with get(0), which throws on an
     * empty vector. Shots of all scenes are flattened in scene order, then shot order, into one
     * text list and one image list.
     */
    public AFAveArticle(Vector<AFAveScene> scenes)
    {
        _scenes = scenes;
        _idFirstScene = _scenes.get(0).getSceneId();
        
        Vector<AFAveTextShot> textContent = new Vector<AFAveTextShot>();
        Vector<AFAveImageShot> imageArray = new Vector<AFAveImageShot>();
        
        for(int k = 0; k < _scenes.size(); k++)
        {
            for(int i = 0; i < _scenes.get(k).shotCount(); i++)
            {
                if(_scenes.get(k).shots().get(i) instanceof AFAveTextShot)
                {
                    if (_backgroundColor == -1)
                        setBackgroundColor (((AFAveTextShot)_scenes.get(k).shots().get(i)).getBackgroundColor());
                    
                    textContent.add((AFAveTextShot)_scenes.get(k).shots().get(i));
                }
                else if(_scenes.get(k).shots().get(i) instanceof AFAveImageShot)
                {
                    imageArray.add((AFAveImageShot)_scenes.get(k).shots().get(i));
                }
                else
                {
                    imageArray.add(new AFAveImageShot( _scenes.get(k).shots().get(i) , _scenes.get(k).getFileName(), (int)_scenes.get(k).getAbsoluteWidth(), (int)_scenes.get(k).getAbsoluteHeight() ));
                }
            }
        }
        
        
        setTextContent(textContent);
        setImages(imageArray);
    }
    
    public Vector<AFAveTextShot> getTextContent()
    {
        return _content;
    }
    
    public void setTextContent(Vector<AFAveTextShot> textcontent)
    {
        _content = textcontent;
    }
    
    /**
     * Appends to the current text list, which is the one a constructor built unless setTextContent
     * replaced it.
     */
    public void addTextContent(Vector<AFAveTextShot> textcontent)
    {
        _content.addAll(textcontent);
    }
    
    public Vector<AFAveImageShot> getImages()
    {
        return _images;
    }
    
    public void setImages(Vector<AFAveImageShot> images)
    {
        _images = images;
    }
    
    public void addImages(Vector<AFAveImageShot> images)
    {
        _images.addAll(images);
    }
    
    public String getIdFirstScene()
    {
        return _idFirstScene;
    }
    
    public void setIdFirstScene (String idFirstScene)
    {
        _idFirstScene = idFirstScene;
    }
    
    public String getIdNextScene()
    {
        return _idNextScene;
    }
    
    public void setIdNextScene (String idNextScene)
    {
        _idNextScene = idNextScene;
    }
    
    public String getEndTransitionType()
    {
        return _endTransitionType;
    }
    
    public void setEndTransitionType (String endTransitionType)
    {
        _endTransitionType = endTransitionType;
    }
    
    public long getLongBackgroundColor()
    {
        return _backgroundColor;
    }
    
    public void setBackgroundColor(long backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }
    
    /**
     * Six hex digits get an opaque FF alpha prefix and a plain "0" becomes opaque black FF000000;
     * other strings are parsed as given, and a non-hex string throws NumberFormatException. The
     * parsed long is narrowed to int before storing, so "336699" becomes FF336699 and is stored as
     * a negative value because its top bit is set.
     */
    public void setBackgroundColor (String backgroundColor)
    {
        if (backgroundColor.length() == 6)
        {
            backgroundColor = "FF" + backgroundColor;
        }
        else if (backgroundColor.equals("0"))
        {
            backgroundColor = "FF000000";
        }
        _backgroundColor = Long.valueOf(backgroundColor, 16).intValue();
    }
}
