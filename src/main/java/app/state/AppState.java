package app.state;

import androidx.activity.result.c_2;

public final class AppState extends c_2 {
    public static volatile AppState instance;
    public StateSource initial;
    public StateSource current;

    public AppState() {
        StateSource state = new StateSource();
        initial = state;
        current = state;
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static AppState getInstance() {
        if (instance != null) return instance;
        synchronized (AppState.class) {
            if (instance == null) {
                instance = new AppState();
            }
        }
        return instance;
    }

    public final boolean isReady() {
        return current.isReady();
    }
}
