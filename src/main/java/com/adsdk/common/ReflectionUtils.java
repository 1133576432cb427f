package com.adsdk.common;

import com.mopub.common.util.Reflection;

/**
 * The ad SDK's name for MoPub's reflection helper: classFound and MethodBuilder come from it.
 */
public class ReflectionUtils extends Reflection {
}
