/*
 * Presents menu sections as expandable groups, with their dishes as children, reading both
 * straight from the section list by position. Group rows show the section name and an up or down
 * arrow for its expanded state. Child rows show a dish's name and description parsed as HTML, plus
 * a price followed by the currency. Ids are plain positions, and every row is inflated anew rather
 * than reused.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.objects.menu.Dish;
import com.brirorel.android.objects.menu.Section;

import java.util.List;

public class SectionExpandableListViewAdapter extends BaseExpandableListAdapter {


    private List<Section> sections;
    private Context context;
    private String currency;

    public SectionExpandableListViewAdapter(Context context,
                                            List<Section> sections, String currency) {
        this.sections = sections;
        this.context = context;
        this.currency = currency;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getDishes()
                .get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // This is the index within its section, so ids repeat across groups; hasStableIds reports
        // false.
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getDishes()
                .size();
    }



    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Dish dish = sections.get(groupPosition).getDishes()
                .get(childPosition);
        // The Dish overload builds child rows; the String overload below builds group rows.
        return getGenericView(dish, convertView, parent);
    }

    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return sections.size();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String name = sections.get(groupPosition).getName();
        return getGenericView(name, convertView, parent, isExpanded);
    }


    public View getGenericView(Dish dish, View view, ViewGroup parent) {

        View rowView = LayoutInflater.from(context).inflate(R.layout.exp_list_item_dish, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView desc = (TextView) rowView.findViewById(R.id.desc);
        TextView cost = (TextView) rowView.findViewById(R.id.cost);

        // A null name or description becomes empty text; otherwise the markup is parsed, so tags
        // in the data render as styling.
        title.setText(dish.getName() == null?"":Html.fromHtml(dish.getName()));
        desc.setText(dish.getDescription() == null?"":Html.fromHtml(dish.getDescription()));

        // A null or zero price leaves the cost field as the layout inflates it.
        if(dish.getPrice() != null && dish.getPrice() != 0)
            cost.setText(dish.getPrice()+" "+currency);

        return rowView;
    }

    public View getGenericView(String title, View view, ViewGroup parent, boolean isExpanded) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.exp_list_item_section, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        ImageView arrowImg = (ImageView) rowView.findViewById(R.id.arrowImg);

        rowView.setTag(title);

        txtTitle.setText(title);
        // Expanded groups get black title text and the up arrow; collapsed ones get only the down
        // arrow, with their text color left as inflated.
        if(isExpanded) {
            txtTitle.setTextColor(context.getResources().getColor(R.color.black));
            arrowImg.setImageResource(R.drawable.menu_up_arrow);
        } else {
            arrowImg.setImageResource(R.drawable.menu_down_arrow);
        }

        return rowView;
    }

    /**
     * Ids come from positions, so they don't follow an item when the section list changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
