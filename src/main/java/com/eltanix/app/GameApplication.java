package com.eltanix.app;

import com.eltanix.bf_core.application.BFSEngineApplication;

/**
 * The game's Application: the engine's base does all the work.
 */
public class GameApplication extends BFSEngineApplication
{
}
