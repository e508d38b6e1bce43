// Stand-in for a Fabric kit.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, whose subclasses implement its abstract methods.
 */
public abstract class Kit {
}
