package com.galsavik.jiomotiv.utils;

public class RootcheckerNative {

  /**
   * Stays false when "tool-checker" cannot be loaded. The native methods then throw
   * UnsatisfiedLinkError when called.
   */
  static boolean libraryLoaded = false;

  static {
    try {
      System.loadLibrary("tool-checker");
      libraryLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      // Do Nothing
    }
  }


  //
  // SETTERS
  //

  /**
   * Sets if logcat debug messages for the native library are generated
   */
  public native int setLogDebugMessages(boolean log);


  //
  // GETTERS / OTHER
  //
  /**
   * Returns if native libraries are loaded
   */
  public boolean isLibraryLoaded() {
    return libraryLoaded;
  }

  //
  // METHODS TO BE IMPLEMENTED IN NATIVE CLASSES
  //

  public native int checkForRoot(Object[] pathArray);

}
