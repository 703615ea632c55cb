/* Stand-in for the engine's native library "scene" (the Cocos2d-x renderer and animation
 * player), which is not rebuilt: the scene screens load it, and the Java stand-in
 * org.cocos2dx.lib.Cocos2dxActivity plays the part the engine plays. */
int scene_stand_in(void) { return 0; }
