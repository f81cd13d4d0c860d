/*
 * Works out the end velocity for a VectorizedAnimationSpec. a takes the spec's total duration for
 * the given start, target and start velocity, then asks for the velocity at that time; b only
 * forwards to a.
 */
package androidx.compose.animation.core;

public abstract class l {
    public static AnimationVector a(VectorizedAnimationSpec vectorizedAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return vectorizedAnimationSpec.getVelocityFromNanos(vectorizedAnimationSpec.getDurationNanos(initialValue, targetValue, initialVelocity), initialValue, targetValue, initialVelocity);
    }

    public static AnimationVector b(VectorizedAnimationSpec vectorizedAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return l.a(vectorizedAnimationSpec, initialValue, targetValue, initialVelocity);
    }
}
