/*
 * Stand-in for the Cocos engine's script bridge (the host program is not served): there is no
 * script engine, so each script line is printed to stdout.
 */
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println("evalString: " + value);
    }
}
