package com.ralsatec.global.loginflow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StepRegistry {
    private static volatile StepRegistry instance = null;
    private static List<LoginStep> steps = null;
    /**
     * Double-checked lazy init; steps is created together with the instance, so
     * add/contains/remove on a never-created registry are no-ops.
     */
    public static StepRegistry getInstance() {
        if (instance == null) {
            synchronized(StepRegistry.class) {
                if (instance == null) {
                    steps = new CopyOnWriteArrayList<>();
                    instance = new StepRegistry();
                }
            }
        }
        return instance;
    }
    public void add(LoginStep loginStep) {
        if (steps == null) {
            return;
        }
        steps.add(loginStep);
    }

    /**
     * Linear scan by equals; true if at least one matching entry exists, even after duplicates
     * were added.
     */
    public boolean contains(LoginStep loginStep) {
        if (steps == null) {
            return false;
        }
        boolean result = false;
        for (LoginStep step : steps) {
            if (step.equals(loginStep)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes only the first occurrence, so a step added twice still reads as present after one
     * remove.
     */
    public void remove(LoginStep loginStep) {
        if (steps == null) {
            return;
        }
        steps.remove(loginStep);
    }

    /**
     * Same as add, under the name its callers use.
     */
    public void markStep(LoginStep loginStep) {
        add(loginStep);
    }

    /**
     * Same as add, under the name its callers use.
     */
    public void markStart(LoginStep loginStep) {
        add(loginStep);
    }

    /**
     * Same as add, under the name its callers use.
     */
    public void begin(LoginStep loginStep) {
        add(loginStep);
    }

    /**
     * Same as add, under the name its callers use.
     */
    public void notifyStep(LoginStep loginStep) {
        add(loginStep);
    }

    /**
     * Same as add, under the name its callers use.
     */
    public void goTo(LoginStep loginStep) {
        add(loginStep);
    }

    /**
     * Same as contains, under the name its callers use.
     */
    public boolean hasStep(LoginStep loginStep) {
        return contains(loginStep);
    }

    /**
     * Same as contains, under the name its callers use.
     */
    public boolean isMarked(LoginStep loginStep) {
        return contains(loginStep);
    }

    /**
     * Same as contains, under the name its callers use.
     */
    public boolean handleStep(LoginStep loginStep) {
        return contains(loginStep);
    }

    /**
     * Same as remove, under the name its callers use.
     */
    public void clearStep(LoginStep loginStep) {
        remove(loginStep);
    }

    /**
     * Same as remove, under the name its callers use.
     */
    public void markFinish(LoginStep loginStep) {
        remove(loginStep);
    }

    /**
     * Same as remove, under the name its callers use.
     */
    public void end(LoginStep loginStep) {
        remove(loginStep);
    }
}
