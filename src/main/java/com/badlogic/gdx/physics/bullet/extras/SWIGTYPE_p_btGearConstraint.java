/*
 * Holds an opaque native pointer to a btGearConstraint, and getCPtr returns that address, or 0 for
 * a null wrapper.
 */
package com.badlogic.gdx.physics.bullet.extras;

public class SWIGTYPE_p_btGearConstraint {
    private transient long swigCPtr;

    protected SWIGTYPE_p_btGearConstraint(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_btGearConstraint() {
        swigCPtr = 0;
    }

    protected static long getCPtr(com.badlogic.gdx.physics.bullet.extras.SWIGTYPE_p_btGearConstraint obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

}
