/*
 * Stand-in for the push service (LeanCloud push): a plain stand-in, the service itself is not rebuilt.
 * How a push reaches the app: the push service sends a broadcast with the action the push names (the
 * app's receiver declares it in the manifest) and the push's JSON text under the extra DATA, e.g.
 * {"actionType":10,"methods":1,"title":"...","text":"..."}.
 */
package com.avos.avoscloud;

public class PushService {

    /** Extra of the push broadcast: the push's JSON text. */
    public static final String DATA = "com.avos.avoscloud.Data";
}
