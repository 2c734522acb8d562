package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;

/**
 * Holds the geometry and material values for one fixture of a PhysicsBody. Only one of the size
 * fields applies, depending on the type.
 */
public class PhysicsShape {

    // id frame
    private String _idFrame = null;

    // Rotation
    private float _rotation;

    // Line width
    private float _lineWidth;

    ///   CIRCLE PROP
    // Size of the circle
    private float _sizeCircle;

    ///   SQUARE PROP
    // Size of the square
    private Constants.Size _sizeSquare;

    // The elasticity of the shape
    private float _elasticity;

    // The density of the shape
    private float _density;

    // The friction of the shape
    private float _friction;

    // The type of shape
    private LEPhysicsLightDescription.ShapeType _type;
    //Offset pour centrer sur des convertion
    private PointF _offset;

    //Permet de determiner si le shape est en mode capteur
    //Un capteur ne peut pas subir des collision
    // Il envoie que si c'est trigger
    private boolean _isSensor;

    //A true si c'est compund
    private boolean _isCompound;
    
    public float getRotation() {
        return _rotation;
    }

    public void setRotation(float rotation) {
        this._rotation = rotation;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this._lineWidth = lineWidth;
    }

    /**
     * Used when the type is a circle. The square size is kept separately.
     */
    public float getSizeCircle() {
        return _sizeCircle;
    }

    public void setSizeCircle(float sizeCircle) {
        this._sizeCircle = sizeCircle;
    }

    /**
     * Used when the type is a square. It stays null until it is set.
     */
    public Constants.Size getSizeSquare() {
        return _sizeSquare;
    }

    public void setSizeSquare(Constants.Size sizeSquare) {
        this._sizeSquare = sizeSquare;
    }

    public float getElasticity() {
        return _elasticity;
    }

    public void setElasticity(float elasticity) {
        this._elasticity = elasticity;
    }

    public float getDensity() {
        return _density;
    }

    public void setDensity(float density) {
        this._density = density;
    }

    public float getFriction() {
        return _friction;
    }

    public void setFriction(float friction) {
        this._friction = friction;
    }

    public LEPhysicsLightDescription.ShapeType getType() {
        return _type;
    }

    public void setType(LEPhysicsLightDescription.ShapeType type) {
        _type = type;
    }

    /**
     * Converts a numeric shape code through decodeShape. How unknown codes are handled is up to
     * that method.
     */
    public void setType(int nativeShapeType) {
        _type = LEPhysicsLightDescription.ShapeType.decodeShape(nativeShapeType);
    }

    /**
     * Starts as null, so callers must check it before use.
     */
    public PointF getOffset() {
        return _offset;
    }

    public void setOffset(PointF offset) {
        _offset = offset;
    }

    /**
     * A sensor reports contacts but does not physically collide.
     */
    public boolean getIsSensor() {
        return _isSensor;
    }

    public void setIsSensor(boolean isSensor) {
        _isSensor = isSensor;
    }

    public String getIdFrame() {
        return _idFrame;
    }

    public void setIdFrame(String idFrame) {
        _idFrame = idFrame;
    }

    public boolean getIsCompound() {
        return _isCompound;
    }

    public void setIsCompound(boolean isCompound) {
        _isCompound = isCompound;
    }
}
