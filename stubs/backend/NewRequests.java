package backend;

/**
 * simple and visual mode: newrequest, NewRequestVisualMode, GetPredefinedRequests, GetAdditionalFieldsList.
 */
class NewRequests {
    static void register() {
    }
}
