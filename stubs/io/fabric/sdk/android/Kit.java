// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served): the type of a Fabric module.
package io.fabric.sdk.android;

public abstract class Kit {
}
