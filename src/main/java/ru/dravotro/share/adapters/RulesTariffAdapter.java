/*
 * Shows a tariff's rules as rows, each with a description and a formatted cost. The constructor
 * copies the given rules into a new list that keeps only rules with a description. getItemCount
 * and onBindViewHolder use only that filtered list, so row positions index it rather than the
 * caller's list.
 */
package ru.dravotro.share.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.dravotro.share.R;
import ru.dravotro.share.Utils;
import ru.dravotro.share.api.TariffList;

public class RulesTariffAdapter extends RecyclerView.Adapter<RulesTariffAdapter.ViewHolder> {

    private final Context context;

    /**
     * Holds only TariffList.Tariff.Rule objects, since onBindViewHolder casts each element to that
     * type.
     */
    private List items;

    public RulesTariffAdapter(Context context, List mRules) {

        this.context = context;
        items = cleanEmptyTariffs(mRules);
    }

    /**
     * Returns a fresh list and leaves the input unchanged. For rules whose descriptions are null,
     * "" and "Rule A", only the last one is kept.
     */
    private ArrayList<TariffList.Tariff.Rule> cleanEmptyTariffs(List<TariffList.Tariff.Rule> rules) {
        ArrayList<TariffList.Tariff.Rule> rulesArr = new ArrayList<>();
        for (TariffList.Tariff.Rule rule : rules) {
            if (rule.description != null && !TextUtils.isEmpty(rule.description))
                rulesArr.add(rule);
        }
        return rulesArr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tariff_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        final TariffList.Tariff.Rule item = (TariffList.Tariff.Rule) items.get(position);

        Utils.setFont(context, holder.ruleText);
        Utils.setFont(context, holder.ruleValue);

        holder.ruleText.setText(item.description);
        // The cost is passed through the currency string resource as a format pattern, so that
        // resource must hold a placeholder that accepts the cost's type.
        holder.ruleValue.setText(String.format(context.getString(R.string.currency), item.cost));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rule_text)
        TextView ruleText;

        @BindView(R.id.rule_value)
        TextView ruleValue;

        public ViewHolder(View v) {
            super(v);
            // Fills ruleText and ruleValue from the rule_text and rule_value views of the inflated
            // tariff_item row.
            ButterKnife.bind(this, v);
        }
    }
}
