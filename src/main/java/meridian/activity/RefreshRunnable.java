/*
 * Reloads the fragment's list when run, and does nothing while listUrl is null.
 */
package meridian.activity;

final class RefreshRunnable implements Runnable {
    final ItemListFragment fragment;
    RefreshRunnable(ItemListFragment itemListFragment) {
        fragment = itemListFragment;
    }

    @Override
    public final void run() {
        if (fragment.listUrl != null) {
            fragment.loadList();
        }
    }
}
