package backend;

/**
 * the stored requests; GetRequestDetails, GetRequestHistory, GetAssetDetails, GetAssets, RequestAddNote, RequestAddAttachments, RequestUpdate.
 */
class Details {
    static void register() {
    }
}
