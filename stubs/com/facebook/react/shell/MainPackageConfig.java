// Stand-in for React Native's MainPackageConfig (host program; not served as a Java library).
package com.facebook.react.shell;

public class MainPackageConfig {
}
