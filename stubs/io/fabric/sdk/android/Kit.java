/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service that no registry serves:
 * what Fabric.with is given.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
