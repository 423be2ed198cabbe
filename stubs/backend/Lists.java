package backend;

/**
 * request/GetProjectList, GetProjectServices, GetServiceCategories, viewrequests, GetRequestStatuses, GetQuickLinks; the catalogue.
 */
class Lists {
    static void register() {
    }
}
