/*
 * Holds one scene of a page: its identifiers, colours, bounds and an ordered vector of shots, plus
 * lookups over those shots. Shots are found by case-insensitive ID. Next and previous navigation
 * finds a shot by ID, steps one index along the vector and returns null past either end. The XML
 * handler fills the fields through the setters and appends shots with addShot as it reads them, so
 * vector order is document order.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

import java.util.Vector;

public class AveScene
{

	private String                _sceneID;
	private String                _type;
	private String                _parentPageID;
	private String                _fileName;
	private String                _backgroundColor;
	private String                _backgroundColorActive;
	/**
	 * Stored as left, top, right, bottom; the handler builds it from the x, y, width and height
	 * attributes, so right is x plus width.
	 */
	private RectF                 _sceneBounds;
	/**
	 * Starts empty, so getFirstShot and getLastShot return null instead of throwing until a shot
	 * is added; getShots hands out this same vector, so changes made through it alter the scene.
	 */
	private Vector<AveShot>       _shots    = new Vector<AveShot>();
	private int                   _position;

	public                        AveScene             ()                                  { };

	public String                 getSceneID           ()                                  { return _sceneID;                           };
	public void                   setSceneID           (String _sceneID)                   { this._sceneID = _sceneID;                  };

	public String                 getType              ()                                  { return _type;                              };
	public void                   setType              (String _type)                      { this._type = _type;                        };

	public String                 getParentPageID      ()                                  { return _parentPageID;                      };
	public void                   setParentPageID      (String _parentPageID)              { this._parentPageID = _parentPageID;        };

	public String                 getFileName          ()                                  { return _fileName;                          };
	public void                   setFileName          (String _fileName)                  { this._fileName = _fileName;                };

	public String                 getBackgroundColor   ()                                  { return _backgroundColor;                   };
	public void                   setBackgroundColor   (String _backgroundColor)           { this._backgroundColor = _backgroundColor;  };

	public String                 getBackgroundColorActive()                               { return _backgroundColorActive;             };
	public void                   setBackgroundColorActive(String _backgroundColorActive)  { this._backgroundColorActive = _backgroundColorActive;};

	public RectF                  getSceneBounds       ()                                  { return _sceneBounds;                       };
	public void                   setSceneBounds       (RectF _sceneBounds)                { this._sceneBounds = _sceneBounds;          };

	public Vector<AveShot>        getShots             ()                                  { return _shots;                             };
	public void                   setShots             (Vector<AveShot> _shots)            { this._shots = _shots;                      };

	public int                    getPosition          ()                                  { return _position;                          };
	public void                   setPosition          (int      _position)                { this._position = _position;                };

	public void                   addShot              (AveShot  _shot                  )  { _shots.add(_shot);                         };
	/**
	 * Scans every shot without stopping early, so when two shots share an ID ignoring case the
	 * later one wins; no match, or a null ID, gives null.
	 */
	public AveShot                getShot              (String   _shotID                )
	{
		AveShot result = null;
		for(AveShot s : _shots)
		{
			if(s.getShotID().equalsIgnoreCase(_shotID))
			{
				result = s;
			}
		}

		return result;
	}

	/**
	 * True when there is more than one shot, or when the only shot's bounds differ from the unit
	 * rectangle 0,0 to 1,1. A single shot at 0,0,1,1 gives false, one with right 0.5 gives true,
	 * and no shots gives false.
	 */
	public boolean                isShotExisting       ()
	{
		AveShot firstShot = getFirstShot();
		if(firstShot == null)
		{
			return false;
		}
		return (_shots.size() > 1 || firstShot.getShotBounds().left != 0.0f || firstShot.getShotBounds().top != 0.0f || firstShot.getShotBounds().right != 1.0f || firstShot.getShotBounds().bottom != 1.0f);
	};

	public AveShot                getFirstShot         ()
	{
		if(_shots.size() > 0)
		{
			return _shots.firstElement();
		}
		else
		{
			return null;
		}
	};
	public AveShot                getLastShot          ()
	{
		if(_shots.size() > 0)
		{
			return _shots.lastElement();
		}
		else
		{
			return null;
		}
	};

	/**
	 * Resolves the ID with getShot, then takes the element one index after it. With shots A, B, C,
	 * asking for B gives C, asking for C gives null, and an unknown ID gives null.
	 */
	public AveShot                getNextShot          (String   _shotID                )
	{
		AveShot result      = getShot(_shotID);
		if(result != null )
		{
			int   position      = _shots.indexOf(result) + 1;
			if(position < _shots.size())
			{
				result = _shots.elementAt(position);
			}
			else
			{
				result = null;
			}
		}
		return result;
	};
	/**
	 * Mirror of getNextShot: with shots A, B, C, asking for B gives A, while asking for A gives
	 * null because the index drops to -1.
	 */
	public AveShot                getPreviousShot      (String   _shotID                )
	{
		AveShot result      = getShot(_shotID);
		if(result != null )
		{
			int   position      = _shots.indexOf(result) - 1;
			if(position >= 0)
			{
				result = _shots.elementAt(position);
			}
			else
			{
				result = null;
			}
		}
		return result;
	};
}
