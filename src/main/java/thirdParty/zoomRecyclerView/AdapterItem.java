package thirdParty.zoomRecyclerView;

/**
 * A row of a BaseHeaderAdapter: view type 0 is an image, any other a header.
 */
public interface AdapterItem {
    int getViewType();
}
