package backend;

/**
 * close, final close, survey, reassign, reopen, remind, pause, move-to, assignees and auto-assign.
 */
class Actions {
    static void register() {
    }
}
