/*
 * Feeds an ExpandableListView with tariffs as group rows and each tariff's rules as child rows,
 * and tracks one selected tariff. Each group row has a radio button for choosing the tariff and an
 * info icon that reports its group position through CallBack. Child rows show only a rule's
 * description and cost. The selection lives in selectedItem: taps on a group's radio button change
 * it, and getSelectedTariffId reads it back. Both row types reuse inflated views through holder
 * objects stored as view tags.
 */
package ru.dravotro.share;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import ru.dravotro.share.api.TariffList;

class TariffAdapter extends BaseExpandableListAdapter{

    private List<TariffList.Tariff> tariffs;
    private Context context;
    /**
     * Position in tariffs of the chosen tariff; it starts at 0, so the first tariff is shown
     * checked before any tap.
     */
    private int selectedItem;
    /**
     * Loaded once from assets in the constructor and applied to every cost text, so rows don't
     * each load the font.
     */
    private Typeface font;
    private CallBack callBack;

    TariffAdapter(Context context, List<TariffList.Tariff> tariffs, CallBack callBack) {
        this.context = context;
        this.tariffs = tariffs;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        this.callBack = callBack;
        this.selectedItem = 0;
    }

    @Override
    public int getGroupCount() {
        return tariffs.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Number of rule rows shown under tariff i when its group is expanded.
        return tariffs.get(i).getRules().size();
    }

    @Override
    public Object getGroup(int i) {
        return tariffs.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return tariffs.get(i).rule(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are the positions themselves, and hasStableIds reports them as stable.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        groupViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once; recycled rows get the same
        // views back from the tag, so findViewById runs only on inflate.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tariff_group, null);
            viewHolder = new groupViewHolder();
            viewHolder.tariffName = convertView.findViewById(R.id.tariff_name);
            viewHolder.tariffValue = convertView.findViewById(R.id.tariff_value);
            viewHolder.indicator = convertView.findViewById(R.id.indicator);
            viewHolder.infoIcon = convertView.findViewById(R.id.infoIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (groupViewHolder) convertView.getTag();
        }

        String cost = String.format(context.getString(R.string.currency_per_minute), tariffs.get(groupPosition).getCost());
        viewHolder.tariffValue.setText(cost);
        viewHolder.tariffValue.setTypeface(font);
        viewHolder.tariffName.setText(tariffs.get(groupPosition).getName());

        // The listener is set on every bind because a recycled row may now show another group, and
        // groupPosition is captured per bind. A tap on a different tariff moves the selection and
        // redraws all rows, so the setChecked below clears the previously checked radio button.
        viewHolder.tariffName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItem != groupPosition){
                    selectedItem = groupPosition;
                    notifyDataSetChanged();
                }
            }
        });
        // Checked state comes only from selectedItem, which also overrides whatever check state a
        // recycled row carried.
        viewHolder.tariffName.setChecked(selectedItem == groupPosition);

        viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onHelpClick(groupPosition);
                }
            }
        });

        // The chevron points up while the group is expanded and down while it is collapsed.
        if (isExpanded) {
            viewHolder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_up_grey600_18dp));
        } else {
            viewHolder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_18dp));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup parent) {
        itemViewHolder childViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tariff_item, parent, false);
            childViewHolder = new itemViewHolder();
            childViewHolder.ruleText = convertView.findViewById(R.id.rule_text);
            childViewHolder.ruleValue = convertView.findViewById(R.id.rule_value);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (itemViewHolder) convertView.getTag();
        }
        childViewHolder.ruleText.setText(tariffs.get(groupPosition).rule(childPosition).description);
        String cost = String.format(context.getString(R.string.currency_per_minute), tariffs.get(groupPosition).rule(childPosition).cost);
        childViewHolder.ruleValue.setText(cost);
        childViewHolder.ruleValue.setTypeface(font);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Rule rows are not selectable.
        return false;
    }

    /**
     * Returns the id of the selected tariff, or 0 when selectedItem is outside the list. For
     * example, an empty list gives 0, and three tariffs with selectedItem 2 give the third
     * tariff's id.
     */
    public int getSelectedTariffId(){
        if (tariffs.size() > selectedItem)
            return tariffs.get(selectedItem).getId();
        else
            return 0;
    }

    private class groupViewHolder {
        RadioButton tariffName;
        TextView tariffValue;
        ImageView indicator;
        ImageView infoIcon;
    }

    private class  itemViewHolder {
        TextView ruleText;
        TextView ruleValue;
    }

    /**
     * Receives the group position of the tariff whose info icon was tapped; the adapter may hold
     * null here, and then taps are ignored.
     */
    public interface CallBack {
        void onHelpClick(int position);
    }


}
