/*
 * Lists tariffs as radio-button rows, each with a cost and an info icon, and tracks which tariff
 * the user picked. A row click unchecks the RecyclerView's current children, checks the clicked
 * row, stores its tariff in selected and reports it through CallBack.onItemClick. An info-icon
 * click reports the row's bound position through onHelpClick. Each bind re-derives the checked
 * state from selected, and selectItem lets a caller check a row in code.
 */
package ru.dravotro.share.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.dravotro.share.R;
import ru.dravotro.share.Utils;
import ru.dravotro.share.api.TariffList;

import timber.log.Timber;

public class TariffListAdapter extends RecyclerView.Adapter<TariffListAdapter.ViewHolder> {

    private Context context;
    private List items;
    private CallBack callBack;
    /**
     * resetSelectable and selectItem walk this view's children, so it must be the RecyclerView
     * this adapter is attached to.
     */
    private RecyclerView targetView;
    /** The tariff the user picked; rows are bound checked by it, whichever view shows them. */
    private TariffList.Tariff selected;

    public TariffListAdapter(Context context, List mTariffList, CallBack callBack, RecyclerView targetView) {
        this.context = context;
        this.targetView = targetView;
        items = cleanEmptyTariffs(mTariffList);
        this.callBack = callBack;
    }

    /**
     * Replaces each tariff's rule list in place with a new list that keeps only rules with a
     * non-empty description. It then returns the very list it was given, so items is the caller's
     * list and the caller sees the pruned rules.
     */
    private List<TariffList.Tariff> cleanEmptyTariffs(List<TariffList.Tariff> mTariffList) {

        List<TariffList.Tariff> tariffs = new ArrayList<>();

        for (TariffList.Tariff tariff : mTariffList) {

            ArrayList<TariffList.Tariff.Rule> rulesArr = new ArrayList<>();

            for (TariffList.Tariff.Rule rule : tariff.getRules()) {
                if (!TextUtils.isEmpty(rule.description))
                    rulesArr.add(rule);
            }
            tariff.setRules(rulesArr);
        }
        return mTariffList;
    }

    private void testAddItems() {
        for (int i = 0; i < 3; i++) {
            items.add(items.get(0));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tariff_group, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        final TariffList.Tariff item = (TariffList.Tariff) items.get(position);
        holder.tariffName.setText(item.getName());
        holder.tariffValue.setText(String.format(context.getString(R.string.currency), item.getCost()));

        // The tariff is stored as the button's tag so the click listener below can read it back
        // from the view, and so can selectItem.
        holder.tariffName.setTag(item);
        // The check compares by reference, so only the exact object held in selected matches; an
        // equal tariff from a separate parse stays unchecked.
        holder.tariffName.setChecked(item == selected);
        holder.tariffName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the RecyclerView children on screen are unchecked; rows scrolled off are
                // bound again from the selected tariff.
                resetSelectable();
                ((RadioButton) v).setChecked(true);
                // selected is set before onItemClick runs, so getSelected called inside the
                // callback already returns the new tariff.
                selected = (TariffList.Tariff) v.getTag();

                callBack.onItemClick((TariffList.Tariff) v.getTag());
            }
        });

        // The tag holds the position at bind time, and onHelpClick receives that value.
        holder.infoIcon.setTag(position);
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null)
                    callBack.onHelpClick((Integer) v.getTag());
            }
        });

        Utils.setFont(context, holder.tariffName);
        Utils.setFont(context, holder.tariffValue);
    }

    /**
     * The picked tariff, which every checked row shows, whether or not its row is on screen; null
     * before any pick.
     */
    public TariffList.Tariff getSelected() {
        return selected;
    }

    private void resetSelectable() {
        // The loop bound is the item count, but getChildAt takes a child index. With 10 tariffs
        // and 4 rows laid out, indexes 4 to 9 give null and are skipped.
        for (int i = 0; i < getItemCount(); i++) {
            View v = targetView.getChildAt(i);
            if (v == null) continue;

            RadioButton ch = v.findViewById(R.id.tariff_name);
            ch.setChecked(false);
        }
    }

    /**
     * i is a RecyclerView child index, not an adapter position. If there is no child at i, for
     * example before the first layout, the call returns without selecting anything.
     */
    public void selectItem(int i) {

        Timber.d("selectItem() called with: i = [" + i + "]");

        if (getItemCount() > 0) {
            View v = targetView.getChildAt(i);
            if (v == null) return;

            RadioButton ch = v.findViewById(R.id.tariff_name);
            ch.setChecked(true);
            selected = (TariffList.Tariff) ch.getTag();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onItemClick receives the tariff that was picked; onHelpClick receives the position of the
     * row whose info icon was tapped.
     */
    public interface CallBack {
        void onItemClick(TariffList.Tariff item);
        void onHelpClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tariff_name)
        RadioButton tariffName;

        @BindView(R.id.tariff_value)
        TextView tariffValue;

        @BindView(R.id.infoIcon)
        ImageView infoIcon;

        ViewHolder(View view) {
            super(view);

            // Fills tariffName, tariffValue and infoIcon from the inflated item_tariff_group row.
            ButterKnife.bind(this, view);
        }

    }
}
