package org.apiguardian.api;

/**
 * Possible status values of an API.
 */
public enum API$Status {
    /**
     * Constant order matters to any code that compares ordinals.
     */
    INTERNAL,

    DEPRECATED,

    EXPERIMENTAL,

    MAINTAINED,

    STABLE,
}
