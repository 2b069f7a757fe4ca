package bw.smith;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawThread extends Thread {

    private boolean mRun = false;
    private SurfaceHolder mHolder;
    private Graph mGraph;

    public DrawThread(Graph panel) {
        mGraph = panel;
        mHolder = panel.getHolder();
    }

    public void setRunning(boolean run) {
        mRun = run;
    }

    /**
     * Draws one frame and then ends. lockCanvas() returns null while the surface is not ready, and
     * that frame is then skipped.
     */
    @Override
    public void run() {
        Canvas c = mHolder.lockCanvas();
        if (c != null) {
            // perform drawing operations on the canvas
            mGraph.onDraw(c);
            // finish drawing operations and propagate the canvas to the
            // surface
            mHolder.unlockCanvasAndPost(c);
        }
    }
}
