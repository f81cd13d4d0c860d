/*
 * Helpers for finite vectorized specs. a and c return false whatever spec is passed, and b gives
 * the end velocity through l.a.
 */
package androidx.compose.animation.core;

public abstract class n_2 {
    public static boolean a(VectorizedFiniteAnimationSpec vectorizedFiniteAnimationSpec) {
        return false;
    }

    public static AnimationVector b(VectorizedFiniteAnimationSpec vectorizedFiniteAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return l.a(vectorizedFiniteAnimationSpec, initialValue, targetValue, initialVelocity);
    }

    public static boolean c(VectorizedFiniteAnimationSpec vectorizedFiniteAnimationSpec) {
        return n_2.a(vectorizedFiniteAnimationSpec);
    }
}
