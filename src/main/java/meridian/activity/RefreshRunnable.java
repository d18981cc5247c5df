package meridian.activity;

final class RefreshRunnable implements Runnable {
    final ItemListFragment activity;
    RefreshRunnable(ItemListFragment itemListFragment) {
        activity = itemListFragment;
    }

    @Override
    public final void run() {
        // Skipped when no list URL is set, so a refresh before the list is configured does
        // nothing.
        if (activity.listUrl != null) {
            activity.loadList();
        }
    }
}
