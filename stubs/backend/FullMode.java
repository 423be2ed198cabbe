package backend;

/**
 * full mode: NewRequestFullMode, GetShortcutTemplates, GetRecordTypes, GetPriorities, GetBranchUsers, GetBranchAccounts.
 */
class FullMode {
    static void register() {
    }
}
