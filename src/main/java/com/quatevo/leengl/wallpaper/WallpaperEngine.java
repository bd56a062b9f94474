package com.quatevo.leengl.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quatevo.leengl.input.ScrollController;

/**
 * Engine that owns the GL surface view and the scroll controller. It registers itself as the
 * holder callback so that surfaceDestroyed can release GL resources before the surface goes away.
 */
public class WallpaperEngine extends WallpaperService.Engine implements SurfaceHolder.Callback {
    
    // The service which created us
    final LeenService service;
    
    // GLSurfaceView for our renderer
    LeenSurfaceView surfaceView = null;
    
    // Scroll controller for device motion
    private ScrollController scrollController = null;
    
    // Whether wallpaper will scroll or not
    private boolean scrolling = false;
    
    // Current scrolling mode
    private ScrollMode scrollMode = ScrollMode.Auto;
    
    // Set when the GL thread has signalled the release, so a signal that comes first is not lost
    private boolean released = false;
    
    public WallpaperEngine(LeenService service) {
        // WallpaperService.Engine is an inner class, so it must be built through the service
        // instance with a qualified super call.
        service.super();
        this.service = service;
    }

    /** Waits up to three seconds for the GL thread to signal that the release is finished. */
    private synchronized void awaitRelease() {
        try {
            // The wait is bounded, so a GL thread that never signals delays surface destruction by
            // at most three seconds. It returns early when signalRelease calls notify, and at once
            // when the release was signalled before.
            if (!released) wait(3000L);
        } catch (InterruptedException e) {
            // Allow wait() to be interruptable
        }
        released = false;
    }
    
    /**
     * Launcher forces scrolling on and Custom forces it off. Auto keeps the current state and
     * leaves onOffsetsChanged to turn it on.
     */
    private void setScrollMode(ScrollMode mode) {
        scrollMode = mode;
        if (scrollMode == ScrollMode.Launcher) setScrolling(true);
        if (scrollMode == ScrollMode.Custom) setScrolling(false);
    }
    
    private void setScrolling(boolean enabled) {
        scrolling = enabled;
        // The flag is always stored, but a preview never enables scrolling on the controller.
        if (scrollController != null && !isPreview()) {
            scrollController.setScrollingEnabled(enabled);
        }
    }
    
    /**
     * Signal that the release on the GL thread is finished. 
     */
    final synchronized void signalRelease() {
        // Must hold the same monitor as awaitRelease; both are synchronized on this engine.
        released = true;
        notify();
    }
    
    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        
        // Set the SurfaceHolder callbacks
        surfaceHolder.addCallback(this);

        // Create the view which will manage our GL rendering and gestures
        surfaceView = new LeenSurfaceView(this, service);
        
        // Create the scroll controller which will supply input to the renderer
        scrollController = new ScrollController(surfaceView);        
        // Preview instances never scroll.
        if (isPreview()) scrollController.setScrollingEnabled(false);
        
        // Create renderer and connect the relevent listeners
        LeenRenderer renderer = service.createRenderer();
        renderer.preview = isPreview();       
        renderer.setSurfaceView(surfaceView);
        renderer.setScrollController(scrollController);
        scrollController.setOffsetListener(renderer);
        scrollController.setTouchListener(renderer);
        scrollController.setVisibilityListener(renderer);
        
        // Apply the necessary GL settings and set the renderer
        surfaceView.setEGLContextClientVersion(2);
        // Requests 8-bit RGBA, a 16-bit depth buffer and no stencil.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // The scene stays built over a hide and show
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setRenderer(renderer);
        
        // Enable touch events
        setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Disconnect the SurfaceHolder callbacks
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        if (surfaceHolder != null) surfaceHolder.removeCallback(this);
        
        // Destroy the surfaceview
        if (surfaceView != null) {
            surfaceView.destroy();
            surfaceView = null;
        }
        
        // Destroy the scroller
        scrollController = null;
        
        // Handoff remaining call to parent class
        super.onDestroy();
    }
    
    @Override
    public void onOffsetsChanged(
            float xOffset, 
            float yOffset, 
            float xOffsetStep,
            float yOffsetStep, 
            int xPixelOffset, 
            int yPixelOffset) {
        
        if (scrollController == null) return;
        
        // Determine if scrolling should be enabled/disabled
        switch (scrollMode) {
        case Launcher: 
            setScrolling(true);
            break;
        case Custom:
            setScrolling(false);
            break;
        case Auto:
            // In Auto mode, scrolling turns on only when offsets suggest real paging. Offsets of 0
            // and 0.5 don't count, and the step must lie strictly between 0 and 1. Once on, it
            // stays on until the next visibility change resets it.
            if (!scrolling 
                    && (Math.abs(xOffset - 0.0F) > 0.0001F)
                    && (Math.abs(xOffset - 0.5F) > 0.0001F)
                    && (xOffsetStep > 0.0F)
                    && (xOffsetStep < 1.0F)) {
                setScrolling(true);
            }
        }
        
        // Forward the offsets to the scroll controller
        if (!isPreview() && scrolling) {
            scrollController.setOffsets(xOffset, xOffsetStep);            
        }
            
        // Forward all calls to parent class
        super.onOffsetsChanged(
                xOffset, 
                yOffset, 
                xOffsetStep, 
                yOffsetStep,
                xPixelOffset, 
                yPixelOffset);
    }
    
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (scrollController != null) scrollController.onTouchEvent(event);
            
        super.onTouchEvent(event);
    }
    
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        
        // Visibility changes are ignored until a renderer is set, since GLSurfaceView render-mode
        // calls need one.
        if (surfaceView != null && surfaceView.getRendererSet()) {
            if (visible) {
                // Reset first so that Auto has to detect scrolling again from fresh offsets.
                // Preference changes made while hidden are picked up here.
                setScrolling(false);
                setScrollMode(service.getScrollMode());
                
                // Render continuously while visible
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

                // Get the surfaceView ready for drawing again
                surfaceView.prepareResume();
                surfaceView.resumeDrawing();
            } else {
                surfaceView.pauseDrawing();                
                // While hidden, frames are drawn only on request.
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }       
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release GL resources on the GL thread and wait for it to finish
        
        if (surfaceView == null) return;
        
        // GL resources can only be freed on the GL thread, so the release is queued there. The
        // view is paused only afterwards, so the queued event still runs.
        surfaceView.queueEvent(new ContextReleaser(this));
        
        awaitRelease();
        surfaceView.onPause();
    }
}
