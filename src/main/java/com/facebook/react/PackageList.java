/*
 * Supplies React Native's core package to the host, and the constructor ignores its argument.
 * getPackages returns a new mutable list on each call, so a caller can add its own packages to it.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autolinked packages list, which React Native's Gradle autolinking would write. This app
 * links no native libraries besides React Native's own.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage()));
  }
}
