/*
 * Stand-in for the Cocos engine's activity (the host program is not served). It is an androidx
 * ComponentActivity, so it is a LifecycleOwner as the engine's activity is; it runs no engine.
 */
package com.cocos.lib;

import androidx.activity.ComponentActivity;

public class CocosActivity extends ComponentActivity {
}
