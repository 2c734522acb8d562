package com.ralvavan.dp.reader.model.layoutelements.physics;

/**
 * Class which describes what is a collision actor.
 * Strings are used because we don't need to parse each collision in order
 * to have the description
 */
public class PhysicsCollisionAction {

    // Name of the applet A of the collision
    String _nameBodyA;

    // Name of the applet B of the collision
    String _nameBodyB;

    // Name of the action
    String _collisionActionName;

    // Type of the collision
    String _collisionType;

    // Is the collision fulfiled
    boolean _isFulfiled;

    public String getNameBodyA() {
        return _nameBodyA;
    }

    public void setNameBodyA(String name) {
        _nameBodyA = name;
    }
    public String getNameBodyB() {
        return _nameBodyB;
    }

    public void setNameBodyB(String name) {
        _nameBodyB = name;
    }

    public String getCollisionActionName() {
        return _collisionActionName;
    }

    public void setCollisionActionName(String name) {
        _collisionActionName = name;
    }

    public String getCollisionType() {
        return _collisionType;
    }

    public void setCollisionType(String type) {
        _collisionType = type;
    }

    public boolean isFulfiled() {
        return _isFulfiled;
    }

    public void setFulfiled(boolean _isFulfiled) {
        this._isFulfiled = _isFulfiled;
    }

    /**
     * Two actions are equal when their action names match. Body names, type and fulfilled state
     * are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PhysicsCollisionAction)){
            return false;
        }
        PhysicsCollisionAction action = (PhysicsCollisionAction) obj;
        // Throws NullPointerException if the other action's name is null, and returns false when
        // only this one's name is null.
        return action._collisionActionName.equals(_collisionActionName);
    }
}
