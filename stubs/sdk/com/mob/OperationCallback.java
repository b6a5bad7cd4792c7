// Stand-in for the MobSDK core (not served by the registry): the callback type of
// MobSDK.submitPolicyGrantResult, which this app passes as null.
package com.mob;

public abstract class OperationCallback<T> {
}
