/*
 * Configures a physics element: its bodies, its collision actions, a world id, gravity, a
 * background colour string, a starting bubble size, and flags for maze mode, accelerometer, drag
 * and drop, and debug. The class extends LEActionConcentratorDescription<PhysicsCollisionAction>,
 * but addAction stores actions in a separate concentrator held in _action, not in the inherited
 * one. The body and collision setters copy elements into the lists created by the constructor, so
 * lists already returned by the getters stay in use after those setters run. getBodyFromKey finds
 * a body by its image id, ignoring case.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Description for an <b>LEPhysicsLightDescription</b> <b>LayoutElement</b> that contains all the attributes of the element.
 */

public class LEPhysicsLightDescription extends LEActionConcentratorDescription<PhysicsCollisionAction>
{
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 5508007353944827938L;

    /**
     * List of elements for physics
     */
    private List<PhysicsBody> _bodyList;

    /**
     * List of collisions for this Physics LE
     */
    private List<PhysicsCollisionAction> _collisionList;

    /**
     * True for maze-like physics LE
     */
    private boolean _isMaze;

    /**
     * Action concentrator
     */
    private LEActionConcentratorDescription<PhysicsCollisionAction> _action;

    /**
     * Size of the first bubble that is created
     */
    private float _startBounceSize;
    /**
     * Background Color
     */
    private String _backGroundColor;
    /**
     * Physics id
     */
    private String _idWorld;

    /**
     * Gravity value for the physics
     */
    private float _gravity;

    /**
     * Boolean set up to true if the accelerometer is used
     */
    private boolean _accelerometer;

    /**
     * Boolean set up to false if physics light is not draggable
     */
    private boolean _isDragNDrop;

    /**
     * If the debug mode is activated
     */
    private boolean _isDebugActivated;

    /**
     * Shape Type to know which one must be taken into account
     */
    public enum ShapeType
    {

        /**
         * Codes read from XML: 1 means CIRCLE and 2 means SQUARE.
         */
        CIRCLE(1), SQUARE(2);

        private int _value;

        ShapeType(int value)
        {
            _value = value;
        }

        /**
         * Any unknown code falls back to CIRCLE; for example, 0 and 7 both decode to CIRCLE, the
         * same as 1.
         */
        public static ShapeType decodeShape(int valueXML)
        {
            switch (valueXML)
            {
                case 1:
                    return CIRCLE;
                case 2:
                    return SQUARE;
                default:
                    return CIRCLE;
            }

        }

        public int getRawValue()
        {
            return _value;
        }
    }

    public LEActionConcentratorDescription<PhysicsCollisionAction> getAction()
    {
        return _action;
    }

    /**
     * Replaces the concentrator that addAction writes to; after setAction(null), addAction throws
     * a NullPointerException.
     */
    public void setAction(LEActionConcentratorDescription<PhysicsCollisionAction> _action)
    {
        this._action = _action;
    }

    /**
     * Gravity starts at 0 and the accelerometer, drag and drop, and debug flags start false, as
     * Java defaults, because the constructor does not set them.
     */
    public LEPhysicsLightDescription()
    {
        super();
        _bodyList = new ArrayList<>();
        _isMaze = false;
        _action = new LEActionConcentratorDescription<>();
        _collisionList = new ArrayList<>();
        // Starting bubble size of 0.7 unless setStartBounceSize overrides it.
        _startBounceSize = 0.7f;
    }

    public boolean isMaze()
    {
        return _isMaze;
    }

    public void setIsMaze(boolean _maze)
    {
        this._isMaze = _maze;
    }

    /**
     * Delegates to _action's addAveActionsList, keyed by the collision type.
     */
    public void addAction(PhysicsCollisionAction physicsComponentType, List<AveActionDescription> actionDescriptions)
    {
        _action.addAveActionsList(physicsComponentType, actionDescriptions);
    }

    public boolean isDebugActivate()
    {
        return _isDebugActivated;
    }

    public void setDebugActivate(boolean _isDebugActivated)
    {
        this._isDebugActivated = _isDebugActivated;
    }

    public List<PhysicsCollisionAction> getCollisionList()
    {
        return _collisionList;
    }

    /**
     * Clears and refills the existing list rather than keeping the argument. Passing the list from
     * getCollisionList empties it, because clear runs first; a null argument throws a
     * NullPointerException after the clear.
     */
    public void setCollisionList(List<PhysicsCollisionAction> _collisionList)
    {
        this._collisionList.clear();
        this._collisionList.addAll(_collisionList);
    }

    public boolean isDragNDrop()
    {
        return _isDragNDrop;
    }

    public void setIsDragNDrop(boolean _isDragNDrop)
    {
        this._isDragNDrop = _isDragNDrop;
    }

    public boolean isAccelerometer()
    {
        return _accelerometer;
    }

    public List<PhysicsBody> getBodyList()
    {
        return _bodyList;
    }

    /**
     * Works like setCollisionList: it clears and then copies, so passing getBodyList() itself
     * leaves the list empty.
     */
    public void setBodyList(List<PhysicsBody> bodyList)
    {
        this._bodyList.clear();
        this._bodyList.addAll(bodyList);
    }

    /**
     * Returns the first body whose image id equals the key ignoring case, because the loop stops
     * as soon as result is non-null. For example, with ids "Ball" and "ball", the key "BALL"
     * returns the "Ball" body. Bodies with a null id are skipped, and a null key or no match gives
     * null.
     */
    public PhysicsBody getBodyFromKey(String key)
    {
        PhysicsBody result = null;

        if (key != null)
        {
            for (int i = 0; i < _bodyList.size() && result == null; i++)
            {
                if (_bodyList.get(i).getIdImg() != null && _bodyList.get(i).getIdImg().equalsIgnoreCase(key))
                {
                    result = _bodyList.get(i);
                }
                else
                {
                    result = null;
                }
            }
        }
        return result;
    }

    public float getGravity()
    {
        return _gravity;
    }

    public void setGravity(float gravity)
    {
        this._gravity = gravity;
    }

    public String getIdWorld()
    {
        return _idWorld;
    }

    public void setIdWorld(String idWorld)
    {
        this._idWorld = idWorld;
    }

    public void addToCollisionList(PhysicsCollisionAction collision)
    {
        _collisionList.add(collision);
    }

    public void addBody(PhysicsBody body)
    {
        _bodyList.add(body);
    }

    /**
     * Returns the same field as isAccelerometer.
     */
    public boolean getAccelerometer()
    {
        return _accelerometer;
    }

    public void setAccelerometer(boolean accelerometer)
    {
        this._accelerometer = accelerometer;
    }

    /**
     * The colour is kept as the raw string and is not parsed here.
     */
    public String getBGroundColor()
    {
        return _backGroundColor;
    }

    public void setBGroundColor(String bGroundColor)
    {
        this._backGroundColor = bGroundColor;
    }

    public float getStartBounceSize()
    {
        return _startBounceSize;
    }

    public void setStartBounceSize(float sBounceSize)
    {
        this._startBounceSize = sBounceSize;
    }


}
