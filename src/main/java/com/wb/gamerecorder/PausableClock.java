/*
 * Counts elapsed time that stops while paused. pause folds the running span into
 * accumulatedMillis, and resume restarts the span. For example, 3 s running, a pause, then 2 s
 * running gives 5000.
 */
package com.wb.gamerecorder;

public final class PausableClock
{
    private long accumulatedMillis = 0;
    private long startMillis = 0;
    private boolean started = false;
    private boolean paused = false;

    public final void resume()
    {
        // The first resume also starts the clock, even without a prior pause.
        if (!started) {
            startMillis = System.currentTimeMillis();
            started = true;
        }

        if (!paused)
            return;

        paused = false;
        startMillis = System.currentTimeMillis();
    }

    public final void pause()
    {
        if (!started)
            return;

        if (paused)
            return;

        accumulatedMillis = elapsedMillis();
        paused = true;
    }

    public final void reset()
    {
        accumulatedMillis = 0;
        startMillis = 0;
        paused = false;
        started = false;
    }

    public final long elapsedMillis()
    {
        if (!started)
            return 0;

        if (paused)
            return accumulatedMillis;

        return System.currentTimeMillis() - startMillis + accumulatedMillis;
    }
}
