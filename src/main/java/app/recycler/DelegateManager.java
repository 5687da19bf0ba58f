/*
 * A registry that maps item classes to delegates and gives each registered delegate an integer
 * view type. addDelegate registers a delegate, or its children instead, under the next free type
 * numbers. getItemViewType takes the delegates for the item's exact runtime class and returns the
 * type of the first one that accepts the item. getDelegate maps a type back to its delegate, and
 * setupRecycledPool sets each type's pool size once.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DelegateManager {
  private final Map<Class<?>, CopyOnWriteArrayList<ItemDelegate>> delegatesByClass =
      new ConcurrentHashMap<>();
  final Map<Integer, ItemDelegate> delegatesByType = new ConcurrentHashMap<>();
  final Map<ItemDelegate, Integer> typesByDelegate = new ConcurrentHashMap<>();
  final Map<Integer, Integer> maxPoolSizes = new ConcurrentHashMap<>();

  public <T> int getItemViewType(T t, int position) {
    Class tClass = t.getClass();
    // Lookup uses the exact runtime class, so an instance of a subclass finds only delegates
    // registered for that subclass.
    for (ItemDelegate<T> delegate : delegatesByClass.get(tClass)) {
      if (delegate.isForViewType(t, position)) {
        return typesByDelegate.get(delegate);
      }
    }
    // A result of -1 means no delegate for this class accepted the item.
    return -1;
  }

  public ItemDelegate getDelegate(int viewType) {
    return delegatesByType.get(viewType);
  }

  public <T> void addDelegate(Class<? extends T> cls, ItemDelegate<T> delegate) {
    CopyOnWriteArrayList<ItemDelegate> delegates = delegatesByClass.get(cls);
    if (delegates == null) {
      delegates = new CopyOnWriteArrayList<>();
    }

    // Types are numbered on from the current count: a plain delegate followed by one with two
    // children gets types 0, 1 and 2.
    int nextType = delegatesByType.size();
    if (!delegate.hasChildren()) {
      delegates.add(delegate);
      delegatesByType.put(nextType, delegate);
      typesByDelegate.put(delegate, nextType);
    } else {
      // A delegate with children gets no type itself; only its children are registered and
      // matched.
      delegates.addAll(delegate.getChildren());
      for (ItemDelegate<T> child : delegate.getChildren()) {
        delegatesByType.put(nextType, child);
        typesByDelegate.put(child, nextType);
        nextType = nextType + 1;
      }
    }
    delegatesByClass.put(cls, delegates);
  }

  public void setupRecycledPool(ViewGroup parent, int viewType) {
    // Each type's pool size is applied only on its first call; parent must be a RecyclerView for
    // the cast.
    if (!maxPoolSizes.containsKey(viewType)) {
      ItemDelegate delegate = delegatesByType.get(viewType);
      maxPoolSizes.put(viewType, delegate.getMaxRecycledViews());
      ((RecyclerView) parent)
          .getRecycledViewPool()
          .setMaxRecycledViews(viewType, delegate.getMaxRecycledViews());
    }
  }
}
