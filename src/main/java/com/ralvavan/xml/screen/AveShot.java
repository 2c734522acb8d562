/*
 * Holds one shot inside a scene: its ID, type, bounds, alignment, position and the timing and
 * easing values for its transition. Values are read and written through plain setters and getters,
 * and any field never set keeps the default declared here.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

public class AveShot
{

	private String       _shotID;                                          // Identifier        ("id"             )
	private String       _type;
	/**
	 * Left, top, right, bottom; the handler computes right and bottom by adding width and height
	 * to x and y. AveScene.isShotExisting treats a lone shot with bounds 0,0,1,1 as no real shot.
	 */
	private RectF        _shotBounds;
	/**
	 * The three durations each default to 500.0 and are kept as floats; this class fixes no unit
	 * for them.
	 */
	private float        _waitTime = 500.0f;
	private float        _moveTime = 500.0f;
	private float        _zoomTime = 500.0f;
	/**
	 * Both easings start as the linear easing constant, the transition type as the wait constant
	 * and the alignment as the no-alignment constant, so a shot built without setters still has
	 * defined values.
	 */
	private int          _moveEasing = AveGlobalConstants.AveEasingLinear;
	private int          _zoomEasing = AveGlobalConstants.AveEasingLinear;
	private int          _transitionType = AveGlobalConstants.AveSceneShotWait;
	private int          _align = AveGlobalConstants.AFAveSceneShotAlignmentNone;
	private String       _lockedTime;
	/**
	 * One-based order of the shot within its shots element, assigned by the handler as shots are
	 * read.
	 */
	private int          _position;

	public               AveShot                      ()                             { };

	public String        getShotID                    ()                             { return _shotID;                      };
	public void          setShotID                    (String _shotID)               { this._shotID = _shotID;              };

	public String        getType                      ()                             { return _type;                        };
	public void          setType                      (String _type)                 { this._type = _type;                  };

	public RectF         getShotBounds                ()                             { return _shotBounds;                  };
	public void          setShotBounds                (RectF _shotBounds)            { this._shotBounds = _shotBounds;      }

	public int          getAlign                      ()                             { return _align;                       };
	public void          setAlign                     (int _align)                  { this._align = _align;                };

	public String        getLockedTime                ()                             { return _lockedTime;                  };
	public void          setLockedTime                (String _lockedTime)           { this._lockedTime = _lockedTime;      };

	public int           getTransitionType            ()                             { return _transitionType;              };
	public void          setTransitionType            (int transitionType)           { this._transitionType = transitionType;};

	public float         getWaitTime                  ()                             { return _waitTime;                    };
	public void          setWaitTime                  (float _waitTime)              { this._waitTime = _waitTime;          };

	public float         getMoveTime                  ()                             { return _moveTime;                    };
	public void          setMoveTime                  (float _moveTime)              { this._moveTime = _moveTime;          };

	public float         getZoomTime                  ()                             { return _zoomTime;                    };
	public void          setZoomTime                  (float _zoomTime)              { this._zoomTime = _zoomTime;          };

	public int           getMoveEasing                ()                             { return _moveEasing;                  };
	public void          setMoveEasing                (int _moveEasing)              { this._moveEasing = _moveEasing;      };

	public int           getZoomEasing                ()                             { return _zoomEasing;                  };
	public void          setZoomEasing                (int _zoomEasing)              { this._zoomEasing = _zoomEasing;      };

	public int           getPosition                  ()                             { return _position;                    };
	public void          setPosition                  (int _position)                { this._position = _position;          };
}
