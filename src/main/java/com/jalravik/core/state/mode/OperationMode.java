/*
 * Declares the single operating mode, Normal_0, so an OperationMode reference can only be Normal_0
 * or null.
 */
package com.jalravik.core.state.mode;

/**
 * Operating mode kept in MorphoSession.
 */
public enum OperationMode {
    Normal_0
}
