/*
 * Static console logging gated by two flags: messages print only when debugEnabled is set, and
 * error stack traces also need traceStack.
 */
package unnamed;

public final class Logger {
    private static boolean debugEnabled= false;
    private static boolean traceStack = false;

    private Logger() {
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            System.out.println(msg);
        }
    }

    public static void logError(String msg, Exception e) {
        if (debugEnabled) {
            // String concatenation prints a null exception message as "null" after the dash.
            System.out.println(msg + "-" + e.getMessage());
            printTrace(e);
        }
    }

    private static void printTrace(Exception e) {
        if (traceStack) {
            e.printStackTrace();
        }
    }
}
