/*
 * Common lifecycle for the menu screens: create, activate, per-frame update and render, back,
 * dispose and state queries.
 */
package com.brinoria.idetic.screens;

import com.brinoria.idetic.utils.ResourceManager;

public interface Screen 
{
    public void create(ResourceManager resMgr);
    public void update();
    public void render();
    public void pause();
    public void unPause();
    public void back();
    public void dispose();
    public void activate();
    public boolean isActive();
    public boolean isPaused();
}
