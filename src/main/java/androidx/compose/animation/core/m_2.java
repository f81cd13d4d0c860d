/*
 * Helpers for duration-based vectorized specs. a gives the total play time in nanoseconds, and c
 * gives the end velocity through l.a. d returns the result of n_2.a, which is always false, and b
 * forwards to a.
 */
package androidx.compose.animation.core;

public abstract class m_2 {
    public static long a(VectorizedDurationBasedAnimationSpec vectorizedDurationBasedAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        // Delay plus duration in milliseconds, times 1,000,000 to get nanoseconds; a 100 ms delay
        // and a 300 ms duration give 400,000,000 ns. The three vectors don't affect the result.
        return (vectorizedDurationBasedAnimationSpec.getDelayMillis() + vectorizedDurationBasedAnimationSpec.getDurationMillis()) * 1000000L;
    }

    public static long b(VectorizedDurationBasedAnimationSpec vectorizedDurationBasedAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return m_2.a(vectorizedDurationBasedAnimationSpec, initialValue, targetValue, initialVelocity);
    }

    public static AnimationVector c(VectorizedDurationBasedAnimationSpec vectorizedDurationBasedAnimationSpec, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return l.a(vectorizedDurationBasedAnimationSpec, initialValue, targetValue, initialVelocity);
    }

    public static boolean d(VectorizedDurationBasedAnimationSpec vectorizedDurationBasedAnimationSpec) {
        return n_2.a(vectorizedDurationBasedAnimationSpec);
    }
}
