/*
 * Inflates one row per ItemNode, as a card or a list row, and applies the adapter's style once
 * when the row is created. On each bind it applies the item's own "item" stylesheet style, empties
 * the row's inner layout and runs a fresh ItemLayoutTask that fills it, sized by the item's total
 * weight.
 */
package nu.bi.coreapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.styles.Style;
import nu.bi.coreapp.styles.Stylesheet;

/**
 * Shows a page's items as list rows or cards, each laid out by an ItemLayoutTask.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {

  /**
   * Keeps the inner layout that every bind empties and refills, and the task from the latest bind.
   */
  public static class ItemHolder extends RecyclerView.ViewHolder {
    public final ViewGroup itemLayout;
    public ItemLayoutTask layoutTask;

    public ItemHolder(View view) {
      super(view);
      itemLayout = view.findViewById(R.id.item_layout);
    }
  }

  private final List<ItemNode> mItems;
  private final Style mStyle;
  private final boolean mCards;

  /**
   * @param style the page's ListStyle, or its CardStyle when cards is true
   */
  public RecyclerViewAdapter(List<ItemNode> items, Style style, boolean cards) {
    mItems = items;
    mStyle = style;
    mCards = cards;
  }

  @NonNull
  @Override
  public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(mCards ? R.layout.item_card : R.layout.item_list, parent, false);
    // With no style the inflated layout is left as it is.
    if (mStyle != null) {
      mStyle.apply(view);
    }
    return new ItemHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
    ItemNode item = mItems.get(position);
    String name = item.getAttr("style");
    // An item with no "style" attribute uses the name "default".
    Style itemStyle = Stylesheet.getStyle("item", name == null ? "default" : name, "default");
    if (itemStyle != null) {
      itemStyle.apply(holder.itemLayout);
    }
    // A recycled holder still contains the views of the item it showed before.
    holder.itemLayout.removeAllViews();
    // getTotalWeight is at least 1, even when no element gives a weight.
    holder.layoutTask = new ItemLayoutTask(holder, item, LayoutInflater.from(holder.itemLayout.getContext()),
        holder.itemLayout.getContext(), item.getTotalWeight());
    // The task runs at once, on the thread that binds the row.
    holder.layoutTask.run();
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }
}
