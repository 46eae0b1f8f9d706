// Stand-in for a React Native package of com.localz (npm; its class name is obfuscated to a_2 in the
// decompiled app): registers nothing here.
package com.localz;

public class a_2 implements com.facebook.react.ReactPackage {
}
