// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (RN's own core modules, which
// need the JS engine): registers nothing here.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
