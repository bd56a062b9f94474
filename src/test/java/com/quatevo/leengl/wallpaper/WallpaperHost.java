package com.quatevo.leengl.wallpaper;

import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host side of a wallpaper under Robolectric: plays what Android does for an engine (the
 * surface holder's callbacks, visibility, touches) and, on the calling thread, the GL thread
 * (the renderer's calls and the events queued for it). Tests using it need
 * {@code @Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.GLCount.class})}.
 */
public class WallpaperHost {

	/** Answers isPreview, which an engine the system never attached can't. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		public static boolean preview = false;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	/** Robolectric's GLES20, counting the quads drawn and the textures made and deleted. */
	@Implements(GLES20.class)
	public static class GLCount extends ShadowGLES20 {
		public static int draws, texturesMade, texturesDeleted;

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			draws++;
		}

		@Implementation
		protected static void glGenTextures(int n, int[] textures, int offset) {
			ShadowGLES20.glGenTextures(n, textures, offset);
			texturesMade += n;
		}

		@Implementation
		protected static void glDeleteTextures(int n, int[] textures, int offset) {
			texturesDeleted += n;
		}
	}

	public final WallpaperEngine engine;
	public final SurfaceHolder holder;

	/** The service starts and gives an engine, which is created on its surface holder. */
	public WallpaperHost(Class<? extends LeenService> serviceClass) {
		engine = (WallpaperEngine) Robolectric.setupService(serviceClass).onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// The view's own GL thread would die without EGL: the host plays it instead
		ReflectionHelpers.callInstanceMethod(glThread(), "requestExitAndWait");
	}

	/** New host whose wallpaper has a surface of the given size, is visible and has a GL context. */
	public static WallpaperHost start(Class<? extends LeenService> serviceClass, int width, int height) {
		WallpaperHost host = new WallpaperHost(serviceClass);
		host.createSurface(width, height);
		host.setVisible(true);
		host.renderer().onSurfaceCreated(null, null);
		host.renderer().onSurfaceChanged(null, width, height);
		return host;
	}

	public LeenRenderer renderer() {
		return engine.surfaceView.renderer;
	}

	public void createSurface(int width, int height) {
		for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceCreated(holder);
		for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	/** The surface changes size (a rotation): holder callbacks, then the GL thread. */
	public void changeSurface(int width, int height) {
		for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		runGlEvents();
		renderer().onSurfaceChanged(null, width, height);
	}

	public void setVisible(boolean visible) {
		engine.onVisibilityChanged(visible);
		runGlEvents();
	}

	public void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** One turn of the GL thread: the queued events, then a frame. Returns the quads drawn. */
	public int drawFrame() {
		runGlEvents();
		int before = GLCount.draws;
		renderer().onDrawFrame(null);
		return GLCount.draws - before;
	}

	/** Runs the events queued for the GL thread, as it does before drawing. */
	public void runGlEvents() {
		Object lock = ReflectionHelpers.getStaticField(GLSurfaceView.class, "sGLThreadManager");
		List<Runnable> queue = ReflectionHelpers.getField(glThread(), "mEventQueue");
		while (true) {
			Runnable event;
			synchronized (lock) {
				if (queue.isEmpty()) return;
				event = queue.remove(0);
			}
			event.run();
		}
	}

	/** The surface goes; the engine waits for the GL thread, which another thread plays meanwhile. */
	public void destroySurface() throws InterruptedException {
		final AtomicBoolean done = new AtomicBoolean();
		Thread gl = new Thread() {
			@Override
			public void run() {
				while (!done.get()) {
					runGlEvents();
					Thread.yield();
				}
			}
		};
		gl.start();
		for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceDestroyed(holder);
		done.set(true);
		gl.join();
	}

	public void destroy() {
		engine.onDestroy();
	}

	private Object glThread() {
		return ReflectionHelpers.getField(engine.surfaceView, "mGLThread");
	}

	private SurfaceHolder.Callback[] callbacks() {
		return ReflectionHelpers.callInstanceMethod(holder, "getCallbacks");
	}
}
