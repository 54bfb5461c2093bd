package unnamed;

/** Flags of the running session, cleared on sign-out. */
public final class SessionState {
    public static boolean isResuming;

    public static void clear() {
        isResuming = false;
    }
}
