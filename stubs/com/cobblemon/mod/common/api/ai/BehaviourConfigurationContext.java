// Stand-in for Cobblemon's BehaviourConfigurationContext: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.ai;

public class BehaviourConfigurationContext {
}
