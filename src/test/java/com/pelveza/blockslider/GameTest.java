/*
 * Base for the game tests. Before each test, the saves under user.home/.prefs are deleted, and
 * launch builds MyGame with the desktop resolver inside a headless application whose listener is
 * the game, whose log goes into log and whose exit sets exited. GL, graphics, audio and input are
 * Mockito mocks: taps are faked by stubbing input polls, and other events go straight to the
 * processor the game installed last. frames runs posted runnables and then one render, so resolver
 * answers land on the next frame, and each helper runs a fixed number of frames for transitions to
 * finish.
 */
package com.pelveza.blockslider;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelveza.blockslider.desktop.DesktopActionResolver;

import org.junit.Assume;
import org.junit.Before;
import org.mockito.ArgumentCaptor;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;

/**
 * Runs MyGame with the desktop resolver, as DesktopLauncher joins them, on libGDX's headless
 * backend with a mocked GL20, driving its frames by hand. Prefs and the cloud save live under the
 * user.home that the pom gives the tests.
 */
public abstract class GameTest {
    protected MyGame game;
    protected DesktopActionResolver resolver;
    protected Input input;
    protected final StringBuilder log = new StringBuilder();
    protected boolean exited;
    private HeadlessApplication app;

    @Before
    public void startGame() {
        // Assume marks the test as skipped, not failed, on other architectures.
        Assume.assumeTrue("libGDX 1.3.1's natives are x86 only",
                System.getProperty("os.arch").matches("x86|i386|amd64|x86_64"));
        // Each test starts with no prefs and no cloud save; launch on its own keeps them, which is
        // how the restart tests reuse them.
        deleteSaves(new File(System.getProperty("user.home"), ".prefs"));
        launch();
    }

    /**
     * Starts the game as a fresh launch would, keeping the prefs and cloud save on disk.
     */
    protected void launch() {
        // The count is static, so it is cleared before each new game.
        TransitionAnimator.clearAnimationCount();
        resolver = new DesktopActionResolver();
        game = new MyGame(resolver);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // No render loop: the test calls render itself.
        config.renderInterval = -1;
        // The empty adapter only serves the constructor; getApplicationListener returns game, so
        // code that looks up the listener through Gdx.app, as the resolver does, reaches MyGame.
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config) {
            @Override
            public ApplicationListener getApplicationListener() {
                return game;
            }

            @Override
            public void log(String tag, String message) {
                log.append(message).append('\n');
            }

            @Override
            public void exit() {
                exited = true;
            }
        };
        // These are assigned after the application is built and before game.create, so create sees
        // these mocks. stubOnly keeps no call history, and unstubbed GL calls return zero or null.
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Writes 1 into slot 0 of the IntBuffer given as the third argument, the status that
        // compile and link checks read back.
        Answer<Void> compiled = new Answer<Void>() {
            @Override
            public Void answer(InvocationOnMock invocation) {
                ((IntBuffer) invocation.getArgument(2)).put(0, 1);
                return null;
            }
        };
        doAnswer(compiled).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(compiled).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getWidth()).thenReturn(MyGame.WIDTH);
        when(Gdx.graphics.getHeight()).thenReturn(MyGame.HEIGHT);
        // RETURNS_MOCKS makes each sound and music object created come back as a mock, which lets
        // tests verify calls on them.
        Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
        // Every poll answers false or zero until a test stubs it; setInputProcessor calls are
        // recorded for inputProcessor.
        input = mock(Input.class);
        Gdx.input = input;
        game.create();
    }

    private static void deleteSaves(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null when the directory does not exist yet, and that is treated as
        // nothing to delete.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * A runnable posted during one frame's render runs at the start of the next frame, so
     * frames(1) alone does not run it.
     */
    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            app.executeRunnables();
            game.render();
        }
    }

    /**
     * Lets the splash screen pass and the title screen fade in.
     */
    protected TitleScreen toTitle() {
        frames(150);
        return (TitleScreen) game.getScreen();
    }

    protected void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
        when(input.getX()).thenReturn((int) point.x);
        // Input y counts down from the top and stage y up from the bottom, so a centre at stage y
        // 300 becomes MyGame.HEIGHT - 300.
        when(input.getY()).thenReturn(MyGame.HEIGHT - (int) point.y);
        // justTouched is true for exactly one frame, so the game sees a single tap; the 60 frames
        // after it let the response finish.
        when(input.justTouched()).thenReturn(true);
        frames(1);
        when(input.justTouched()).thenReturn(false);
        frames(60);
    }

    /**
     * Drags the mouse across the board quickly enough for GestureDetector to see a fling.
     */
    protected void swipe(int dx, int dy) {
        InputProcessor processor = inputProcessor();
        // Event times are in nanoseconds: down at 0, the drag halfway at 20 ms, up at 40 ms.
        when(input.getCurrentEventTime()).thenReturn(0L);
        processor.touchDown(540, 1000, 0, 0);
        when(input.getCurrentEventTime()).thenReturn(20000000L);
        processor.touchDragged(540 + dx / 2, 1000 + dy / 2, 0);
        when(input.getCurrentEventTime()).thenReturn(40000000L);
        processor.touchUp(540 + dx, 1000 + dy, 0, 0);
        frames(300);
    }

    protected void key(int keycode) {
        // The keyboard controller acts on keyDown; keyUp completes the press, and 300 frames
        // follow for the move to end.
        inputProcessor().keyDown(keycode);
        inputProcessor().keyUp(keycode);
        frames(300);
    }

    protected InputProcessor inputProcessor() {
        // getValue gives the last captured processor, the one set by the current screen; verify
        // fails if no processor was ever set.
        ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
        verify(input, atLeastOnce()).setInputProcessor(processor.capture());
        return processor.getValue();
    }

    /**
     * Opens the level selection and taps the button of a level, as the player does.
     */
    protected GamePlayScreen play(int levelNum) {
        game.setScreen(new LevelSelectionScreen(game));
        frames(60);
        LevelSelectionButton[][] buttons = field(game.getScreen(), "levelButtons");
        // Buttons are [column][row] with five columns, so level 7 is buttons[2][1].
        tap(buttons[levelNum % 5][levelNum / 5]);
        frames(100);
        return (GamePlayScreen) game.getScreen();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
