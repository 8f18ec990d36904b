/*
 * Starts the game on the LWJGL desktop backend in a 540 by 960 window, pairing MyGame with the
 * desktop action resolver.
 */
package com.pelveza.blockslider.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.pelveza.blockslider.MyGame;

public class DesktopLauncher {
    public static void main(String[] arg) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 540;
        config.height = 960;
        new LwjglApplication(new MyGame(new DesktopActionResolver()), config);
    }
}
