// Stand-in for recyclerview-animators' SlideInBottomAnimationAdapter (not served here in a usable
// form): wraps an adapter, hands every call and change notice through, and slides each row in from
// the bottom of the list the first time its position is bound.
package jp.wasabeef.recyclerview.animators.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Rows animate only when their position passes the highest animated so far, so rows scrolled back
 * into view stay still; change notices pass on only between attach and detach.
 */
public class SlideInBottomAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DURATION = 300;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private int mLastPosition = -1;
    private RecyclerView mRecyclerView;

    // Change notices the wrapped adapter gets are passed on to whoever observes this one.
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public SlideInBottomAnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        // A recycled row may still be moving from an earlier bind.
        view.animate().cancel();
        view.setTranslationY(0);
        if (position > mLastPosition) {
            // Starts one list height below, or the row's own height when detached; the library
            // instead starts from the row's measured height and by default moves linearly rather
            // than decelerating.
            view.setTranslationY(mRecyclerView != null ? mRecyclerView.getHeight() : view.getHeight());
            view.animate().translationY(0).setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator()).start();
            mLastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mAdapter.registerAdapterDataObserver(mObserver);
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
        mAdapter.unregisterAdapterDataObserver(mObserver);
        mRecyclerView = null;
    }
}
