/*
 * Default-method helpers for FloatAnimationSpec. a finds the velocity at the end of the animation:
 * it asks the spec for its full duration for the given start, target and start velocity, then for
 * the velocity at that time. b and c turn the spec into a vectorized one, and d and e only forward
 * to a and c.
 */
package androidx.compose.animation.core;

public abstract class j_2 {
    public static float a(FloatAnimationSpec floatAnimationSpec, float initialValue, float targetValue, float initialVelocity) {
        return floatAnimationSpec.getVelocityFromNanos(floatAnimationSpec.getDurationNanos(initialValue, targetValue, initialVelocity), initialValue, targetValue, initialVelocity);
    }

    public static VectorizedAnimationSpec b(FloatAnimationSpec floatAnimationSpec, TwoWayConverter twoWayConverter) {
        return floatAnimationSpec.vectorize_2(twoWayConverter);
    }

    public static VectorizedFloatAnimationSpec c(FloatAnimationSpec floatAnimationSpec, TwoWayConverter twoWayConverter) {
        // The converter is not used here; the float spec is wrapped as it is.
        return new VectorizedFloatAnimationSpec(floatAnimationSpec);
    }

    public static float d(FloatAnimationSpec floatAnimationSpec, float initialValue, float targetValue, float initialVelocity) {
        return j_2.a(floatAnimationSpec, initialValue, targetValue, initialVelocity);
    }

    public static VectorizedFloatAnimationSpec e(FloatAnimationSpec floatAnimationSpec, TwoWayConverter twoWayConverter) {
        return j_2.c(floatAnimationSpec, twoWayConverter);
    }
}
