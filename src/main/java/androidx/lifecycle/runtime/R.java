package androidx.lifecycle.runtime;

/** Convenience class that holds all IDs */
public final class R {

    private R() {
    }

    /** Convenience class that holds all ids */
    public static final class id {
        public static int view_tree_lifecycle_owner = 2131165477;

        private id() {
        }
    }
}
