package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.Body;

/**
 * Plain holder for one body's settings and runtime state. Point and list fields start non-null,
 * but the setters store whatever reference they are given, so callers can make them null.
 */
public class PhysicsBody {
    //Body name
    private String _bodyName;

    //ID Body
    private String _idBody;

    //ID Image
    private String _idImg = null;

    //ID Draw
    private String _idDraw;

    //Set the body of a moving object / applet
    private boolean _isStatic;

    //Angle of reference when the body has been fixed to make a rotation
    private float _previousAngle;

    //Reference location before movement physics
    private PointF _pos = new PointF();

    //Initial body size
    private Point _size = new Point();

    //Reference location before movement Drpd
    private PointF _posOrigin = new PointF();

    //To determine whether to move a rod boss item
    private boolean _isDraggable;

    //To determine whether there may be collision with the boss
    private boolean _isDropable;

    //To determine a bullet which may be an object to collide with the boss
    private boolean _isBullet;

    //Represents the offset between the initial position and the center of the sprite
    private Point _offSetBrush = new Point();

    //Whether the gesture ends
    private boolean _gestureEnd;

    //If an object can be activated
    private boolean _isEnable;

    //If an object understood the activation
    private boolean _wasEnable;

    //Whether the object is inside the gravity
    private boolean _isInside;

    //Sets a fixed rotation
    private boolean _fixedRot;

    //Set the angle of rotation
    private float _angle;

    //Set the gravity scale
    private float _gravityScale;

    //Set the linear damping
    private float _linearDamping;

    //Reference to the body
    private Body _body;

    /**
     * Collision type
     */
    private int _collisionType;
    /**
     * Filter list
     */
    private int _filterList;

    //Current location drdp
    private PointF _posPrevious = new PointF();

    //List of shapes
    private List<PhysicsShape> _shapeList = new ArrayList<PhysicsShape>();

    /**
     * Get the filter list
     */
    public int getFilterList() {
        return _filterList;
    }

    public void setFilterList(final int filterList) {
        _filterList = filterList;
    }

    /**
     * Get the collision type
     */
    public int getCollisionType() {
        return _collisionType;
    }

    public void setCollisionType(final int collisionType) {
        _collisionType = collisionType;
    }

    public boolean isStatic() {
        return _isStatic;
    }

    public void setStatic(boolean isStatic) {
        _isStatic = isStatic;
    }

    public float getPreviousAngle() {
        return _previousAngle;
    }

    public void setPreviousAngle(float previousAngle) {
        _previousAngle = previousAngle;
    }

    public boolean isDraggable() {
        return _isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        _isDraggable = isDraggable;
    }

    public boolean isDropable() {
        return _isDropable;
    }

    public void setDropable(boolean isDropable) {
        _isDropable = isDropable;
    }

    public boolean isBullet() {
        return _isBullet;
    }

    public void setBullet(boolean isBullet) {
        _isBullet = isBullet;
    }

    public boolean isGestureEnd() {
        return _gestureEnd;
    }

    public void setGestureEnd(boolean gestureEnd) {
        _gestureEnd = gestureEnd;
    }

    public boolean isInside() {
        return _isInside;
    }

    public void setInside(boolean isInside) {
        _isInside = isInside;
    }

    public boolean isEnable() {
        return _isEnable;
    }

    public void setEnable(boolean enable) {
        _isEnable = enable;
    }

    public boolean isWasEnable() {
        return _wasEnable;
    }

    public void setWasEnable(boolean wasNable) {
        _wasEnable = wasNable;
    }

    public boolean isFixedRot() {
        return _fixedRot;
    }

    public void setFixedRot(boolean fixedRot) {
        this._fixedRot = fixedRot;
    }

    public String getIdBody() {
        return _idBody;
    }

    public void setIdBody(String idBody) {
        _idBody = idBody;
    }

    public String getIdImg() {
        return _idImg;
    }

    public void setIdImg(String idImg) {
        _idImg = idImg;
    }

    public String getIdDraw() {
        return _idDraw;
    }

    public void setIdDraw(String idDraw) {
        _idDraw = idDraw;
    }

    public float getAngle() {
        return _angle;
    }

    public void setAngle(float angle) {
        _angle = angle;
    }

    public float getGravityScale() {
        return _gravityScale;
    }

    public void setGravityScale(float gravityScale) {
        _gravityScale = gravityScale;
    }


    public float getLinearDamping() {
        return _linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        _linearDamping = linearDamping;
    }

    /**
     * Returns the live PointF, not a copy, so changes the caller makes to it alter this body's
     * reference position.
     */
    public PointF getPos() {
        return _pos;
    }

    /**
     * Stores the caller's instance. Later changes the caller makes to that PointF show through
     * here.
     */
    public void setPos(PointF pos) {
        _pos = pos;
    }

    public Point getSize() {
        return _size;
    }

    public void setSize(Point size) {
        _size = size;
    }

    public PointF getPosOrigin() {
        return _posOrigin;
    }

    public void setPosOrigin(PointF posOrigin) {
        _posOrigin = posOrigin;
    }

    /**
     * Backed by _posPrevious. "Current" and "previous" both refer to this one field.
     */
    public PointF getPosCurrent() {
        return _posPrevious;
    }

    public void setPosCurrent(PointF posCurrent) {
        _posPrevious = posCurrent;
    }

    public Point getOffSetBrush() {
        return _offSetBrush;
    }

    public void setOffSetBrush(Point offSetBrush) {
        _offSetBrush = offSetBrush;
    }

    public Body getBody() {
        return _body;
    }

    public void setBody(Body body) {
        _body = body;
    }

    /**
     * Returns the backing list itself, so callers can add or remove shapes directly.
     */
    public List<PhysicsShape> getShapeList() {
        return _shapeList;
    }

    /**
     * Copies the entries into the existing list rather than keeping the caller's list, so the
     * getter's reference stays valid. Passing null throws before anything is added, but only after
     * clear() has already emptied the list.
     */
    public void setShapeList(List<PhysicsShape> shapeList) {
        _shapeList.clear();
        _shapeList.addAll(shapeList);
    }

    /**
     * Duplicates are not checked, so the same shape can appear twice.
     */
    public void addToShapeList(PhysicsShape shape) {
        _shapeList.add(shape);
    }

    public String getBodyName() {
        return _bodyName;
    }

    public void setBodyName(String _bodyName) {
        this._bodyName = _bodyName;
    }

    @Override
    public String toString() {
        // Prints "null" for a name or image id that is unset. The image id starts as null.
        return "PhysicsBody[" + getBodyName() + ", " + _idImg + "]";
    }
}
