/*
 * Holds one page's ID, background colour, size and position, plus its ordered scenes, and
 * navigates between scenes by scene ID. It mirrors the page navigation in AveCinematic one level
 * down. getScene finds a scene ignoring case, and getNextScene and getPreviousScene step one index
 * from it, returning null past either end or for an unknown ID.
 */
package com.ralvavan.xml.screen;

import java.util.Vector;

public class AvePage {

    /**
     * Page ID
     */
    private String _pageID;

    /**
     * Page background color
     */
    private String _backgroundColor;

    /**
     * Page width
     */
    private float _width;

    /**
     * Page height
     */
    private float _height;

    /**
     * Page position
     */
    private int _position;

    /**
     * Scenes
     */
    private Vector<AveScene> _scenes;

    /**
     * Constructor
     */
    public AvePage() {
        // Starts empty, so getFirstScene and getLastScene return null until addScene is called.
        _scenes = new Vector<AveScene>();
    }

    /**
     * Return the page ID
     */
    public String getPageID() {
        return _pageID;
    }

    /**
     * Change the page ID
     */
    public void setPageID(String value) {
        _pageID = value;
    }

    /**
     * Return the page background color
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Change the page background color
     */
    public void setBackgroundColor(String value) {
        _backgroundColor = value;
    }

    /**
     * Return the page width
     */
    public float getWidth() {
        return _width;
    }

    /**
     * Change the page width
     */
    public void setWidth(float value) {
        _width = value;
    }

    /**
     * Return the page height
     */
    public float getHeight() {
        return _height;
    }

    /**
     * Change the page height
     */
    public void setHeight(float value) {
        _height = value;
    }

    /**
     * Return scenes
     */
    public Vector<AveScene> getScenes() {
        // Returns the live Vector, so changes made by the caller alter this page's scenes.
        return _scenes;
    }

    /**
     * Change scenes
     */
    public void setScenes(Vector<AveScene> value) {
        // The value must be non-null, because addScene and the navigation methods use the vector
        // without a check.
        _scenes = value;
    }

    /**
     * Return page position
     */
    public int getPosition() {
        return _position;
    }

    /**
     * Change page position
     */
    public void setPosition(int value) {
        // The position is stored as given and is not updated by this class when scenes are added
        // or reordered.
        _position = value;
    }

    public void addScene(AveScene value) {
        _scenes.add(value);
    }

    public AveScene getScene(String sceneID) {
        AveScene scene = null;
        for (AveScene tmp : _scenes) {
            // Keeps scanning after a match, so the last scene with an ID equal ignoring case wins;
            // no match gives null.
            if (tmp.getSceneID().equalsIgnoreCase(sceneID)) {
                scene = tmp;
            }
        }
        return scene;
    }

    public AveScene getFirstScene() {
        if (_scenes.size() > 0) {
            return _scenes.firstElement();
        }
        return null;
    }

    public AveScene getLastScene() {
        if (_scenes.size() > 0) {
            return _scenes.lastElement();
        }
        return null;
    }

    public AveScene getNextScene(String sceneID) {
        AveScene scene = getScene(sceneID);
        if (scene != null) {
            // With scenes S1 and S2, the next scene of "S1" is at index 0 + 1 = 1, giving S2. For
            // "S2" the index 2 is not below size 2, so the result is null.
            int index = _scenes.indexOf(scene) + 1;
            if (index < _scenes.size()) {
                return _scenes.elementAt(index);
            }
        }

        return null;
    }

    public AveScene getPreviousScene(String sceneID) {
        AveScene scene = getScene(sceneID);
        if (scene != null) {
            // For the first scene the index becomes -1 and null is returned.
            int index = _scenes.indexOf(scene) - 1;
            if (index >= 0) {
                return _scenes.elementAt(index);
            }
        }

        return null;
    }
}
